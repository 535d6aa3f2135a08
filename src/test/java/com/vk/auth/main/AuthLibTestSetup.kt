package com.vk.auth.main

import android.app.Application
import com.vk.api.sdk.VKApiManager
import com.vk.silentauth.SilentAuthInfo
import com.vk.superapp.SuperappKitCommon
import com.vk.superapp.api.core.SuperappApiCore
import com.vk.superapp.core.SuperappConfig
import com.vk.superapp.core.utils.VkBaseExecutorProvider

/** Starts the sign-in library as a client app does: its config, the API manager and the kit. */
fun initAuthLibForTest(app: Application) {
    val config = VkClientAuthLibConfig.Builder(app)
        .setAppInfo(SuperappConfig.AppInfo("Game", "51234", "1.0"))
        .setAuthModelData(VkClientAuthLibConfig.AuthModelData("secret", VkClientLibverifyInfo.createDefault()))
        .setAuthUiManager(object : ScreenTitleProvider {
            override fun getTitle(screen: String): CharSequence? = null
        }, false)
        .setLegalInfoLinks("https://terms", "https://privacy", null)
        .setSilentTokenExchanger(object : SilentTokenExchanger {
            override fun exchangeSilentToken(user: SilentAuthInfo, modifiedUser: VkFastLoginModifiedUser?, source: SilentAuthSource) =
                SilentTokenExchanger.Result.Error(IllegalStateException(), null, false)
        })
        .build()
    VkClientAuthLib.init(config)
    SuperappApiCore.apiManager = VKApiManager(config.apiConfig)
    SuperappKitCommon.init(SuperappConfig.Builder(app).setAppInfo(SuperappConfig.AppInfo("Game", "51234", "1.0"))
        .setExecutorProvider(VkBaseExecutorProvider()).build())
}
