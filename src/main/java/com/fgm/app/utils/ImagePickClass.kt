/*
 * Copies a picked image into the app's image cache under a timestamped name. The extension comes
 * from its MIME type, or "jpg" when none is known, and a file Uri is returned. intent.data and the
 * opened stream must both be non-null.
 */
package com.fgm.app.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import com.event.app.utility.Utility
import java.io.File

object ImagePickClass {

    /** Copies the picked image into the app's image cache dir and returns that file's Uri. */
    @Suppress("UNUSED_PARAMETER")
    fun getFileUri(context: Context, intent: Intent, isKitKat: Boolean): Uri {
        val source = intent.data!!
        val resolver = context.contentResolver
        val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(source)) ?: "jpg"
        val file = File(Utility.getAppImageCacheDir(context), "picked_${System.currentTimeMillis()}.$ext")
        resolver.openInputStream(source)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return Uri.fromFile(file)
    }
}
