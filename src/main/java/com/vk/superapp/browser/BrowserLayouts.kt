/*
 * Maps the browser's layout resources to the names its views use; each Int is read from R.layout
 * when the object is first used.
 */
package com.vk.superapp.browser

/**
 * The browser's layouts by the names its views use.
 */
object BrowserLayouts {
    val static_timer_view = R.layout.static_timer_view
    val activity_shortcut = R.layout.activity_shortcut
    /**
     * From here on the names drop the vk_ prefix of the resource; the two entries above keep the
     * resource name as it is.
     */
    val order_result_sheet = R.layout.vk_order_result_sheet
    val retry_purchase_sheet = R.layout.vk_retry_purchase_sheet
    val leaderboard_item = R.layout.vk_leaderboard_item
    val leaderboard_header = R.layout.vk_leaderboard_header
    val leaderboard_close_button = R.layout.vk_leaderboard_close_button
    val order_confirm_sheet = R.layout.vk_order_confirm_sheet
    val subscription_cancel_sheet = R.layout.vk_subscription_cancel_sheet

    // The action menu's rows.
    val menuHeaderItem = R.layout.vk_menu_header_item
    /**
     * The action menu's rows, named in camel case.
     */
    val menuOtherActionItem = R.layout.vk_menu_other_action_item
    val menuRecommendationsItem = R.layout.vk_menu_recommendations_item
    val recommendationAppItem = R.layout.vk_menu_recommendation_app_item

    // The suggestion's snackbar.
    val action_suggestion_snackbar = R.layout.vk_action_suggestion_snackbar
}
