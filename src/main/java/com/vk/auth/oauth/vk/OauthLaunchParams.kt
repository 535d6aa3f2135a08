package com.vk.auth.oauth.vk

import android.net.Uri

/**
 * What VkExternalOauthActivity opens: the auth address ([oauthData]; in the provider app when [isProviderType]),
 * and the request's uuid and PKCE values that the result is checked against.
 */
class OauthLaunchParams(
    val oauthData: Uri,
    val isProviderType: Boolean,
    val uuid: String,
    val pkceVerifier: String,
    val pkceState: String
) {
    val uri: Uri get() = oauthData
    val openUriInApp: Boolean get() = isProviderType
    val codeVerifier: String get() = pkceVerifier
    val state: String get() = pkceState
}
