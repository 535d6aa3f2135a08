package com.vk.superapp.browser

/**
 * The browser's value resources (plurals of amounts) by the names its views use.
 */
object BrowserValues {
    val price_amount = R.plurals.vk_price_amount
}
