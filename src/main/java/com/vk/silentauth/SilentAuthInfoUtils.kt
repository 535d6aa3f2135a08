/*
 * Hashes this app's own first signing certificate with SHA-256 into a hex fingerprint, reading
 * signers through whichever package API the running OS version offers.
 */
package com.vk.silentauth

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.security.MessageDigest

object SilentAuthInfoUtils {
    /**
     * The SHA-256 of the app's first signing certificate, in lower-case hex; null when the app has none.
     */
    @Suppress("DEPRECATION")
    fun getFingerprint(context: Context): String? {
        val packageManager = context.packageManager
        // From Android P on, signers come from signingInfo; older releases only have the
        // deprecated signatures array.
        val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                .signingInfo?.apkContentsSigners
        } else {
            packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
        }
        val certificate = signatures?.firstOrNull()?.toByteArray() ?: return null
        // Each byte prints as two hex digits, so 32 digest bytes give 64 characters.
        return MessageDigest.getInstance("SHA-256").digest(certificate).joinToString("") { "%02x".format(it) }
    }
}
