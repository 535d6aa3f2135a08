// Stand-in for the silent-auth client of the external VK app (a sign-in service, not rebuilt): the users that an
// installed external app would hand over. The external app is not rebuilt: an installed one that its stand-in
// (VkIdAppStandIn.signedIn) plays signed in hands over its account; any other gives no users.
package com.vk.silentauth.client

import android.content.Context
import com.vk.auth.oauth.standin.VkIdAppStandIn
import com.vk.silentauth.SilentAuthInfo

class SilentAuthInfoProviderImpl(private val context: Context) : ConfigurableSilentAuthInfoProvider {
    private var appId = 0
    private var client = SilentAuthClient(SilentAuthClient.Config(context))

    override fun setAppId(appId: Int) {
        this.appId = appId
    }

    override fun setConfig(config: SilentAuthClient.Config) {
        client = SilentAuthClient(config)
    }

    override fun getSilentAuthInfos(): List<SilentAuthInfo> = client.getProviderComponents(true)
        .mapNotNull { VkIdAppStandIn.signedIn[it.packageName]?.handOver(it.packageName) }
}
