// Stand-in for the silent-auth client of the external VK app (a sign-in service, not rebuilt): asks the wrapped
// provider once and keeps its answer.
package com.vk.silentauth.client

import com.vk.silentauth.SilentAuthInfo

class VkOneTimeCacheSilentAuthInfoProvider(private val provider: SilentAuthInfoProvider) : SilentAuthInfoProvider {
    private val cached by lazy { provider.getSilentAuthInfos() }

    override fun getSilentAuthInfos(): List<SilentAuthInfo> = cached
}
