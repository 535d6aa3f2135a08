/*
 * A provider hands one of three answers to its onResult callback: external flow data, a silent
 * token or an error.
 */
package com.vk.auth.oauth

import com.vk.silentauth.SilentAuthInfo

/** What a sign-in service answered. */
sealed class OAuthResult {
    class ExternalAuthData(val flowType: String, val oauthSid: String, val uuid: String, val redirectUrl: String) : OAuthResult()
    class SilentAuth(val silentAuthInfo: SilentAuthInfo) : OAuthResult()
    class Error(val message: String) : OAuthResult()
}
