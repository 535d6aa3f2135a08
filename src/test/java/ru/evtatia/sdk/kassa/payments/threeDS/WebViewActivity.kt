package ru.evtatia.sdk.kassa.payments.threeDS

/** The payment SDK's 3-D Secure page, matched by class name by the game activity's fix. */
class WebViewActivity : com.dalravia.utils.PageWithWebView()
