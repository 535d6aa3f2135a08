// Stand-in for the silent-auth client of the external VK app (a sign-in service, not rebuilt).
package com.vk.silentauth.client

import com.vk.silentauth.SilentAuthInfo

interface SilentAuthInfoProvider {
    fun getSilentAuthInfos(): List<SilentAuthInfo>
}

interface ConfigurableSilentAuthInfoProvider : SilentAuthInfoProvider {
    fun setAppId(appId: Int)

    fun setConfig(config: SilentAuthClient.Config)
}
