package ru.evtatia.sdk.auth.utils

import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns

/** The device and app the account server is told about. */
data class PlatformInfo(val name: String, val appVersion: String?) {
    companion object {
        fun from(context: Context) = PlatformInfo(
            "Android ${Build.VERSION.RELEASE}",
            context.packageManager.getPackageInfo(context.packageName, 0).versionName,
        )
    }
}

/** The name of the file the user chose at [uri], as its provider gives it; null where it gives none. */
object FileNameResolver {
    fun resolve(context: Context, uri: Uri): String? =
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
}
