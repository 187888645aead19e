/*
 * Maps the app's access, media type and scope enums onto the storage library's enums, then asks
 * the library which permissions they need or whether those are already held. The companion's
 * mapping functions are internal so that PermissionContract can reuse them, which keeps the
 * request and the check asking about the same permissions.
 */
package permissions

import android.content.Context
import com.google.modernstorage.permissions.StoragePermissions

/** Which storage permissions an access to shared media needs, and whether they are granted. */
class PermissionManager(private val context: Context) {
    enum class Access { READ_AND_WRITE }
    enum class MediaType { Image, Document }
    enum class Scope { Self }

    fun hasPermissions(access: Access, types: List<MediaType>, scope: Scope): Boolean =
        StoragePermissions(context).hasAccess(action(access), fileTypes(types), createdBy(scope))

    companion object {
        fun getPermissions(access: Access, types: List<MediaType>, scope: Scope): List<String> =
            StoragePermissions.getPermissions(action(access), fileTypes(types), createdBy(scope))

        // valueOf matches by name, so Image maps to FileType.Image. A constant added here without
        // a same-named library constant throws IllegalArgumentException when it is mapped.
        internal fun action(access: Access) = StoragePermissions.Action.valueOf(access.name)
        internal fun fileTypes(types: List<MediaType>) = types.map { StoragePermissions.FileType.valueOf(it.name) }
        internal fun createdBy(scope: Scope) = StoragePermissions.CreatedBy.valueOf(scope.name)
    }
}
