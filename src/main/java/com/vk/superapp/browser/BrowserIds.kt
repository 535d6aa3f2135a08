package com.vk.superapp.browser

/**
 * The browser's view ids by the names its views use.
 */
object BrowserIds {
    val vk_time_first_hour_number_view = R.id.vk_time_first_hour_number_view
    val vk_time_second_hour_number_view = R.id.vk_time_second_hour_number_view
    val vk_time_first_minute_number_view = R.id.vk_time_first_minute_number_view
    val vk_time_second_minute_number_view = R.id.vk_time_second_minute_number_view
    val vk_time_hours_view = R.id.vk_time_hours_view
    val vk_time_minutes_view = R.id.vk_time_minutes_view
    val fragment_container = R.id.fragment_container
    val error = R.id.error
    val retry_button = R.id.retry_button
}
