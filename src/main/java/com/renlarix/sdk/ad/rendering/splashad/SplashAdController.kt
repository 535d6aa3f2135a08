package com.renlarix.sdk.ad.rendering.splashad

import android.webkit.WebView

/** A splash ad on screen: the web view that renders it. */
class SplashAdController(val webView: WebView)
