package com.vk.superapp.browser

/**
 * The browser's layouts by the names its views use.
 */
object BrowserLayouts {
    val static_timer_view = R.layout.static_timer_view
    val activity_shortcut = R.layout.activity_shortcut
}
