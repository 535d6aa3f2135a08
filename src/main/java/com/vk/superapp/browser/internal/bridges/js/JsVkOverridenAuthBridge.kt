/*
 * Wraps the browser bridge's auth handling so each value going through onAuthResult, getAuthData
 * or getAuthCredentials first passes through a caller-supplied function; the identity defaults
 * leave behaviour unchanged.
 */
package com.vk.superapp.browser.internal.bridges.js

import com.vk.auth.api.models.AuthResult
import com.vk.superapp.api.dto.auth.VkAuthCredentials
import com.vk.superapp.bridges.dto.AuthData
import com.vk.superapp.browser.internal.delegates.BrowserPresenter

open class JsVkOverridenAuthBridge(
    presenter: BrowserPresenter,
    private val authDataProvider: (AuthData) -> AuthData = { it },
    private val authCredentialsProvider: (VkAuthCredentials) -> VkAuthCredentials = { it },
    private val keepAliveProvider: (Boolean) -> Boolean = { it }
) : JsVkBrowserBridge(presenter) {

    override fun onAuthResult(authResult: AuthResult, keepAlive: Boolean) {
        // The keepAlive flag is rewritten before the parent sees it, so a provider can force or
        // drop keep-alive.
        super.onAuthResult(authResult, keepAliveProvider(keepAlive))
    }

    override fun getAuthData(): AuthData = authDataProvider(super.getAuthData())

    override fun getAuthCredentials(): VkAuthCredentials = authCredentialsProvider(super.getAuthCredentials())

}
