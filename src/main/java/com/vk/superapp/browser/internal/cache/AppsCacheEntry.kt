package com.vk.superapp.browser.internal.cache

import android.webkit.WebView

/**
 * A cached mini-app: its web view and the state of the page's bridge.
 */
class AppsCacheEntry(val webView: WebView?, val state: State) {

    class State(val controller: Controller)

    /**
     * What runs the page; released when the last holder lets the app go.
     */
    fun interface Controller {
        fun release()
    }
}
