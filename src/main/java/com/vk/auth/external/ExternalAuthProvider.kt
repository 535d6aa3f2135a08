package com.vk.auth.external

import android.content.Context

/**
 * The external apps that may hand a signed-in user over to this app: package name to the authority of its
 * silent-auth provider. Only the installed ones are kept.
 */
class ExternalAuthProvider(context: Context) : AbstractMap<String, String>() {
    override val entries: Set<Map.Entry<String, String>> = KNOWN.filterKeys { pkg ->
        runCatching { context.packageManager.getPackageInfo(pkg, 0) }.isSuccess
    }.entries

    private companion object {
        val KNOWN = mapOf("com.vkontakte.android" to "com.vkontakte.android.silentauth")
    }
}
