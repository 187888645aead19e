package storage

import android.net.Uri
import com.google.modernstorage.storage.AndroidFileSystem
import com.google.modernstorage.storage.toOkioPath
import okio.Path

/** The file system that reaches content URIs (MediaStore entries) as well as files. */
typealias ContentFileSystem = AndroidFileSystem

/** The path of a content URI in ContentFileSystem. */
fun uriToPath(uri: Uri): Path = uri.toOkioPath()
