/*
 * Maps the view ids of the browser's layouts to the names its views use. Each value is an Int
 * taken from the module's R.id when the object is first used. Most entries keep the resource name.
 * The menu and suggestion entries drop the vk_menu_ or vk_ prefix, and the menu ones also turn
 * into camel case.
 */
package com.vk.superapp.browser

/**
 * The browser's view ids by the names its views use.
 */
object BrowserIds {
    /**
     * The timer's digit views come first, two for hours and two for minutes, then the views named
     * for hours and minutes.
     */
    val vk_time_first_hour_number_view = R.id.vk_time_first_hour_number_view
    val vk_time_second_hour_number_view = R.id.vk_time_second_hour_number_view
    val vk_time_first_minute_number_view = R.id.vk_time_first_minute_number_view
    val vk_time_second_minute_number_view = R.id.vk_time_second_minute_number_view
    val vk_time_hours_view = R.id.vk_time_hours_view
    val vk_time_minutes_view = R.id.vk_time_minutes_view
    /**
     * Ids of the container, the error view and the retry button, with no screen prefix.
     */
    val fragment_container = R.id.fragment_container
    val error = R.id.error
    val retry_button = R.id.retry_button
    /**
     * Views of the order result, the purchase retry, the leaderboard rows and header, the order
     * confirmation and the subscription cancel screens, grouped by their name prefixes.
     */
    val order_result_icon = R.id.order_result_icon
    val order_result_title = R.id.order_result_title
    val order_result_message = R.id.order_result_message
    val order_result_button = R.id.order_result_button
    val retry_purchase_button = R.id.retry_purchase_button
    val retry_purchase_cancel_button = R.id.retry_purchase_cancel_button
    val leaderboard_item_name = R.id.leaderboard_item_name
    val leaderboard_item_points = R.id.leaderboard_item_points
    val leaderboard_item_place = R.id.leaderboard_item_place
    val leaderboard_item_user_photo = R.id.leaderboard_item_user_photo
    val leaderboard_header_title = R.id.leaderboard_header_title
    val leaderboard_header_subtitle = R.id.leaderboard_header_subtitle
    val leaderboard_header_icon = R.id.leaderboard_header_icon
    val leaderboard_close_button_title = R.id.leaderboard_close_button_title
    val order_icon_container = R.id.order_icon_container
    val order_title = R.id.order_title
    val order_description = R.id.order_description
    val close_button = R.id.close_button
    val order_confirm_button = R.id.order_confirm_button
    val auto_buy_checkbox = R.id.auto_buy_checkbox
    /**
     * This is a view id, not the colour attribute of the same name in BrowserColors.
     */
    val auto_buy_background = R.id.auto_buy_background
    val auto_buy_check_container = R.id.auto_buy_check_container
    val subscription_cancel_button = R.id.subscription_cancel_button
    val subscription_price = R.id.subscription_price
    val subscription_description = R.id.subscription_description
    val subscription_icon_container = R.id.subscription_icon_container

    // The action menu's views.
    val headerTitle = R.id.vk_menu_header_title
    /**
     * Like headerTitle, these take the vk_menu_ resource ids under shorter camel-case names.
     */
    val headerArrow = R.id.vk_menu_header_arrow
    val appIcon = R.id.vk_menu_app_icon
    val separator = R.id.vk_menu_separator
    val title = R.id.vk_menu_title
    val actionIcon = R.id.vk_menu_action_icon
    val shimmer = R.id.vk_menu_shimmer
    val recommendationsTitle = R.id.vk_menu_recommendations_title
    val recommendationsList = R.id.vk_menu_recommendations_list
    val recommendationsContainer = R.id.vk_menu_recommendations_container

    // The suggestion snackbar's text.
    val action_suggestion_text = R.id.vk_action_suggestion_text
}
