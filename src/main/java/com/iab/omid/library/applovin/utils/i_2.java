/*
 * Thin instance wrapper over androidx.webkit WebViewCompat. The two-argument a removes the web
 * message listener registered under the JavaScript object name passed as script. The four-argument
 * a adds one, with the set as allowed-origin rules.
 */
package com.iab.omid.library.applovin.utils;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import java.util.Set;

import androidx.webkit.WebViewCompat;

public class i_2 {

    public void a(
            @NonNull WebView webView,
            @NonNull String script
    ) {
        WebViewCompat.removeWebMessageListener(webView, script);
    }

    public void a(
            @NonNull WebView webView,
            @NonNull String script,
            @NonNull Set<String> expectedCallbacks,
            @NonNull WebViewCompat.WebMessageListener callback
    ) {
        WebViewCompat.addWebMessageListener(webView, script, expectedCallbacks, callback);
    }
}
