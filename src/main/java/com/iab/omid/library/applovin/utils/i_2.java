package com.iab.omid.library.applovin.utils;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import java.util.Set;

import m2.k_2;

public class i_2 {

    public void a(
            @NonNull WebView webView,
            @NonNull String script
    ) {
        k_2.n(webView, script);
    }

    public void a(
            @NonNull WebView webView,
            @NonNull String script,
            @NonNull Set<String> expectedCallbacks,
            @NonNull k_2.a_2 callback
    ) {
        k_2.b(webView, script, expectedCallbacks, callback);
    }
}
