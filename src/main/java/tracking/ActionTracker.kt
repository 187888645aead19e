package tracking

/** Counts the user's actions on the generated pictures (confirm, cancel, share, download). */
object ActionTracker {
    var actions = 0
        private set

    fun onAction() {
        actions++
    }
}
