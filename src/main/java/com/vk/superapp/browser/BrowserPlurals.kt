package com.vk.superapp.browser

/**
 * The browser's plurals by the names its views use.
 */
object BrowserPlurals {
    val HOURS = R.plurals.vk_timer_hours
    val MINUTES = R.plurals.vk_timer_minutes
    val leaderboard_points = R.plurals.vk_leaderboard_points
    val leaderboard_results = R.plurals.vk_leaderboard_results
    val leaderboard_header_result = R.plurals.vk_leaderboard_header_result
}
