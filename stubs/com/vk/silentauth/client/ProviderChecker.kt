// Stand-in for the silent-auth client of the external VK app (a sign-in service, not rebuilt): which provider apps
// the client can talk to.
package com.vk.silentauth.client

fun interface ProviderChecker {
    fun isProviderSupported(packageName: String): Boolean

    companion object {
        /** Every provider that the client found. */
        fun createDefault(): ProviderChecker = ProviderChecker { true }
    }
}
