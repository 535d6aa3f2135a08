package com.vk.superapp.browser

/**
 * The browser's theme colour attributes by the names its views use.
 */
object BrowserColors {
    val accent = android.R.attr.colorAccent
    val text_primary = android.R.attr.textColorPrimary
    val text_secondary = android.R.attr.textColorSecondary
    val auto_buy_background = android.R.attr.colorBackground
}
