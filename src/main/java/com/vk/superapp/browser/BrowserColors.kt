package com.vk.superapp.browser

/**
 * The browser's theme colour attributes by the names its views use.
 */
object BrowserColors {
    val accent = android.R.attr.colorAccent
    val text_primary = android.R.attr.textColorPrimary
    val text_secondary = android.R.attr.textColorSecondary
    val auto_buy_background = android.R.attr.colorBackground

    // The shimmer's colours (colour resources).
    val shimmerBase = R.color.vk_menu_shimmer_base
    val shimmerHighlight = R.color.vk_menu_shimmer_highlight
}
