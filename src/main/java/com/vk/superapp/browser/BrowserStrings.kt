package com.vk.superapp.browser

/**
 * The browser's string resources by the names its screens use.
 */
object BrowserStrings {
    val vk_msg_added_to_shortcuts = R.string.vk_msg_added_to_shortcuts
}
