package ru.evtatia.sdk.auth.utils

import android.content.Context
import android.os.Build

/** The device and app the account server is told about. */
data class PlatformInfo(val name: String, val appVersion: String?) {
    companion object {
        fun from(context: Context) = PlatformInfo(
            "Android ${Build.VERSION.RELEASE}",
            context.packageManager.getPackageInfo(context.packageName, 0).versionName,
        )
    }
}

/** The name a file the user chose is uploaded under: unique per app and moment. */
object FileNameResolver {
    fun resolve(context: Context): String = "${context.packageName}-${System.currentTimeMillis()}"
}
