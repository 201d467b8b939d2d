package com.college.school.management.mydiary.util

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

object FileUtil {
    /**
     * A file path for a picked document: the path of a file Uri, else a copy of the content in the
     * cache folder under its display name; "" when it can't be read.
     */
    fun getRealPath(context: Context, uri: Uri): String {
        if (uri.scheme == "file") return uri.path ?: ""
        return try {
            var name = uri.lastPathSegment ?: "document"
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst() && !it.isNull(0)) name = it.getString(0)
            }
            val file = File(context.cacheDir, File(name).name)
            context.contentResolver.openInputStream(uri)!!.use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
            file.absolutePath
        } catch (e: Exception) {
            ""
        }
    }
}
