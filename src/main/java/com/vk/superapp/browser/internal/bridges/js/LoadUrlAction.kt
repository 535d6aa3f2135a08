/*
 * Loads url in the bridge's WebView and keeps isLoadingUrl true only around the loadUrl call. A
 * null WebView skips loading, but the flag is still set and cleared.
 */
package com.vk.superapp.browser.internal.bridges.js

internal class LoadUrlAction(
    private val url: String,
    private val bridge: JsVkBrowserBridge
) : () -> Unit {
    override fun invoke() {
        bridge.isLoadingUrl = true
        bridge.webView?.loadUrl(url)
        bridge.isLoadingUrl = false
    }
}
