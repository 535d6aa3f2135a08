package com.vk.superapp.browser

/**
 * The browser's plurals by the names its views use.
 */
object BrowserPlurals {
    val HOURS = R.plurals.vk_timer_hours
    val MINUTES = R.plurals.vk_timer_minutes
}
