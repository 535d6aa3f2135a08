package com.vk.superapp.browser.internal.utils.timer

/**
 * Splits a remaining time into the hours and minutes a timer shows, digit by digit. A time
 * already past shows as zero.
 */
class TimerBuilder {

    fun remaining(seconds: Int): Values = Values(seconds.coerceAtLeast(0))

    class Values(private val seconds: Int) {
        fun hours(): Int = seconds / 3600
        fun minutes(): Int = seconds % 3600 / 60
        fun firstHourDigit(): Int = hours() / 10
        fun secondHourDigit(): Int = hours() % 10
        fun firstMinuteDigit(): Int = minutes() / 10
        fun secondMinuteDigit(): Int = minutes() % 10
    }
}
