package com.vk.api.sdk

import android.content.Context
import com.vk.auth.api.AuthApiConfig

/**
 * What API calls are made with: the app id, its secret, the device id, the language, the access token and the
 * sign-in API's own config. Made with [a] (a builder with these values) and the builder's [Builder.a].
 */
class VKApiConfig(
    val context: Context,
    val appId: Int = 0,
    val clientSecret: String = "",
    val deviceId: String = "",
    val lang: String? = null,
    val accessToken: () -> String = { E.a() },
    val authApiConfig: AuthApiConfig? = null,
    private val defaultLang: String? = null
) {
    /** The builder with this config's values. */
    fun a(): Builder = Builder(this)

    /** The app id. */
    fun i(): Int = appId

    /** The context the calls are made in. */
    fun y(): Context = context

    /** The language the calls ask for. */
    fun o(): Lazy<String?> = lazyOf(lang)

    /** The language used when none was asked for. */
    fun q(): Lazy<String?> = lazyOf(defaultLang)

    /** The sign-in API's token exchange step, if any. */
    fun E(): ((String) -> String)? = authApiConfig?.authExchangeInterceptor

    class Builder(private var config: VKApiConfig) {
        /** The access token provider. */
        fun b(accessToken: () -> String) = apply { config = config.copy(accessToken = accessToken) }

        /** The app id. */
        fun c(appId: Int) = apply { config = config.copy(appId = appId) }

        /** The app secret. */
        fun d(clientSecret: String) = apply { config = config.copy(clientSecret = clientSecret) }

        /** The device id. */
        fun e(deviceId: String) = apply { config = config.copy(deviceId = deviceId) }

        /** The language. */
        fun f(lang: String?) = apply { config = config.copy(lang = lang) }

        /** The sign-in API's config. */
        fun g(authApiConfig: AuthApiConfig) = apply { config = config.copy(authApiConfig = authApiConfig) }

        /** The config. */
        fun a(): VKApiConfig = config
    }

    private fun copy(
        appId: Int = this.appId,
        clientSecret: String = this.clientSecret,
        deviceId: String = this.deviceId,
        lang: String? = this.lang,
        accessToken: () -> String = this.accessToken,
        authApiConfig: AuthApiConfig? = this.authApiConfig
    ) = VKApiConfig(context, appId, clientSecret, deviceId, lang, accessToken, authApiConfig, defaultLang)

    companion object E {
        /** The access token used before any user has signed in: none. */
        fun a(): String = ""
    }
}
