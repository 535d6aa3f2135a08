package com.vk.superapp.browser

/**
 * The browser's drawables by the names its views use.
 */
object BrowserDrawables {
    val leaderboard_place_first = R.drawable.vk_leaderboard_place_first
    val leaderboard_place_second = R.drawable.vk_leaderboard_place_second
    val leaderboard_place_third = R.drawable.vk_leaderboard_place_third

    // The compact action menu's block.
    val compactMenuBackground = R.drawable.vk_menu_compact_background
}
