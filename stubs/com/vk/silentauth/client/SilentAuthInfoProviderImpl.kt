// Stand-in for the silent-auth client of the external VK app (a sign-in service, not rebuilt): the users that an
// installed external app would hand over. The external app is not rebuilt, so an installed one gives no users: the list is empty.
package com.vk.silentauth.client

import android.content.Context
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

    override fun getSilentAuthInfos(): List<SilentAuthInfo> = emptyList()
}
