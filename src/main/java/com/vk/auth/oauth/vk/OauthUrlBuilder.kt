package com.vk.auth.oauth.vk

import android.net.Uri

/**
 * The address of an app's sign-in page with the parameters that the sign-in needs.
 */
class OauthUrlBuilder {
    private var uuid: String? = null
    private var redirectUrl: String? = null
    private var pkce = false
    private var state: String? = null
    private var codeChallenge: String? = null
    private var action: String? = null

    fun setUuid(uuid: String) = apply { this.uuid = uuid }

    fun setRedirectUrl(redirectUrl: String) = apply { this.redirectUrl = redirectUrl }

    /** The sign-in answers with a code for the PKCE exchange (RFC 7636) instead of a token. */
    fun enablePkce() = apply { pkce = true }

    fun setState(state: String) = apply { this.state = state }

    fun setCodeChallenge(codeChallenge: String) = apply { this.codeChallenge = codeChallenge }

    /** The action that the page runs at once (such as a sign-in with a token). */
    fun setAction(action: String) = apply { this.action = action }

    fun build(authUrl: String): Uri = Uri.parse(authUrl).buildUpon().apply {
        uuid?.let { appendQueryParameter("uuid", it) }
        redirectUrl?.let { appendQueryParameter("redirect_uri", it) }
        appendQueryParameter("response_type", if (pkce) "code" else "token")
        if (pkce) {
            state?.let { appendQueryParameter("state", it) }
            codeChallenge?.let {
                appendQueryParameter("code_challenge", it)
                appendQueryParameter("code_challenge_method", "S256")
            }
        }
        action?.let { appendQueryParameter("action", it) }
    }.build()
}
