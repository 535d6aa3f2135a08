/*
 * Maps the browser's string resources to the names its screens use, each Int read from R.string
 * when the object is first used. Every entry except the first drops the vk_ prefix of its
 * resource.
 */
package com.vk.superapp.browser

/**
 * The browser's string resources by the names its screens use.
 */
object BrowserStrings {
    val vk_msg_added_to_shortcuts = R.string.vk_msg_added_to_shortcuts
    /**
     * Titles, messages, subjects and buttons of the order result, each in a success or error form,
     * or in a positive or negative form.
     */
    val order_result_title_success = R.string.vk_order_result_title_success
    val order_result_title_error = R.string.vk_order_result_title_error
    val order_result_message_success = R.string.vk_order_result_message_success
    val order_result_message_error = R.string.vk_order_result_message_error
    val order_result_subject_positive = R.string.vk_order_result_subject_positive
    val order_result_subject_negative = R.string.vk_order_result_subject_negative
    val order_result_button_positive = R.string.vk_order_result_button_positive
    val order_result_button_negative = R.string.vk_order_result_button_negative
    /**
     * The leaderboard texts follow, then the order confirmation and subscription cancel texts.
     */
    val leaderboard_no_result = R.string.vk_leaderboard_no_result
    val leaderboard_user_result = R.string.vk_leaderboard_user_result
    val leaderboard_invite_friends = R.string.vk_leaderboard_invite_friends
    val leaderboard_invite_friends_subtitle = R.string.vk_leaderboard_invite_friends_subtitle
    val leaderboard_close = R.string.vk_leaderboard_close
    val leaderboard_close_points = R.string.vk_leaderboard_close_points
    /**
     * The order confirmation texts for the title and the balance.
     */
    val order_confirm_title = R.string.vk_order_confirm_title
    val order_confirm_balance = R.string.vk_order_confirm_balance
    val subscription_cancel_price = R.string.vk_subscription_cancel_price
    val subscription_cancel_description = R.string.vk_subscription_cancel_description
    val subscription_cancel_description_primary = R.string.vk_subscription_cancel_description_primary
}
