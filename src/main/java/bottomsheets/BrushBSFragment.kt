/*
 * A bottom sheet that reuses the shape sheet's layout, hides its shape-type group, and forwards
 * each colour tap and seek bar move to a single listener. Every call goes through the nullable
 * listener, so input before setListener is dropped. Both seek bars use one adapter built by
 * progress, which forwards only the new value. The shape sheet extends this class and shows the
 * group again.
 */
package bottomsheets

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixnonor.crafts.R

/** The brush sheet: the brush's colour (style), opacity (fill) and size (stroke). */
open class BrushBSFragment : BottomSheetDialogFragment() {

    interface Listener {
        fun onShapeStyleSelected(shapeStyle: Int)
        fun onShapeFillSelected(fill: Int)
        fun onShapeStrokeSelected(stroke: Int)
    }

    /**
     * The listener is a plain field, so a sheet the system recreates starts without one and its
     * taps go nowhere until setListener is called again.
     */
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_shape, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.shapeTypes).visibility = View.GONE
        // Each entry maps a swatch id to the colour sent as the style, so a tap on the red swatch
        // calls onShapeStyleSelected(Color.RED).
        mapOf(R.id.colorBlack to Color.BLACK, R.id.colorRed to Color.RED, R.id.colorBlue to Color.BLUE).forEach { (button, color) ->
            view.findViewById<View>(button).setOnClickListener { listener?.onShapeStyleSelected(color) }
        }
        view.findViewById<SeekBar>(R.id.shapeOpacity).setOnSeekBarChangeListener(progress { listener?.onShapeFillSelected(it) })
        view.findViewById<SeekBar>(R.id.shapeSize).setOnSeekBarChangeListener(progress { listener?.onShapeStrokeSelected(it) })
    }

    /**
     * onProgressChanged also fires for changes made in code, where fromUser is false, and those
     * are forwarded too. The touch start and stop events are ignored.
     */
    private fun progress(changed: (Int) -> Unit) = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = changed(progress)
        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }
}
