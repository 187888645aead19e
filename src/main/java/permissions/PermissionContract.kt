/*
 * Wraps the storage library's RequestAccess contract so callers can use the app's own enums.
 * PermissionManager's mapping functions turn an Input into the library's action, file types and
 * creator scope before the intent is built. The library's result is returned as it is.
 */
package permissions

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.google.modernstorage.permissions.RequestAccess

/** Asks for the permissions of a storage access; the result is whether all were granted. */
class PermissionContract : ActivityResultContract<PermissionContract.Input, Boolean>() {
    /**
     * The three values are mapped by constant name when the intent is built. A constant with no
     * same-named library constant fails there.
     */
    class Input(val access: PermissionManager.Access, val types: List<PermissionManager.MediaType>, val scope: PermissionManager.Scope)

    /**
     * One RequestAccess serves both halves of the contract, building the intent and reading its
     * result.
     */
    private val requestAccess = RequestAccess()

    override fun createIntent(context: Context, input: Input): Intent = requestAccess.createIntent(
        context,
        RequestAccess.Args(
            PermissionManager.action(input.access), PermissionManager.fileTypes(input.types), PermissionManager.createdBy(input.scope)
        )
    )

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean = requestAccess.parseResult(resultCode, intent)
}
