// Stand-in for the silent-auth client of the external VK app (a sign-in service, not rebuilt): it finds the
// installed apps that could hand over a signed-in user. No such app runs here, so it finds none unless one is installed.
package com.vk.silentauth.client

import android.content.Context

class SilentAuthClient(private val config: Config) {

    /**
     * The installed packages among [Config.packageMap]'s keys.
     */
    fun getInstalledProviders(): List<String> = config.packageMap.keys.filter { pkg ->
        runCatching { config.context.packageManager.getPackageInfo(pkg, 0) }.isSuccess
    }

    class Config(val context: Context, val packageMap: Map<String, String> = emptyMap())

    /** The providers' silent-auth components (package and authority), of the installed apps only when [installedOnly]. */
    fun getProviderComponents(installedOnly: Boolean): List<android.content.ComponentName> =
        (if (installedOnly) getInstalledProviders() else config.packageMap.keys.toList())
            .map { android.content.ComponentName(it, config.packageMap.getValue(it)) }
}
