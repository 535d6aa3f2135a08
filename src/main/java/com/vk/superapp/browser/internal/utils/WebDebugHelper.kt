package com.vk.superapp.browser.internal.utils

import android.webkit.WebView

/**
 * Web debug mode lets a desktop debugger inspect the mini-apps' web views.
 */
object WebDebugHelper {

    var isDebugMode: Boolean = false
        private set

    fun setDebugMode(debugMode: Boolean) {
        isDebugMode = debugMode
        WebView.setWebContentsDebuggingEnabled(debugMode)
    }
}
