/*
 * Shows the time left until a given moment as hour and minute digits with pluralized unit labels.
 * The constructor inflates the layout and looks up the six text views once. setEndTime then
 * computes the remaining seconds and hands them to TimerBuilder, whose digits and totals fill the
 * views. Nothing refreshes the values afterwards, so callers must call setEndTime again to update
 * them.
 */
package com.vk.superapp.browser.internal.ui.time

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.vk.core.extensions.pluralString
import com.vk.superapp.browser.BrowserIds
import com.vk.superapp.browser.BrowserLayouts
import com.vk.superapp.browser.BrowserPlurals
import com.vk.superapp.browser.internal.utils.timer.TimerBuilder

class StaticTimerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val firstHourView: TextView
    private val secondHourView: TextView
    private val firstMinuteView: TextView
    private val secondMinuteView: TextView
    private val hoursView: TextView
    private val minutesView: TextView

    init {
        View.inflate(context, BrowserLayouts.static_timer_view, this)

        firstHourView = findViewById(BrowserIds.vk_time_first_hour_number_view)
        secondHourView = findViewById(BrowserIds.vk_time_second_hour_number_view)
        firstMinuteView = findViewById(BrowserIds.vk_time_first_minute_number_view)
        secondMinuteView = findViewById(BrowserIds.vk_time_second_minute_number_view)
        hoursView = findViewById(BrowserIds.vk_time_hours_view)
        minutesView = findViewById(BrowserIds.vk_time_minutes_view)
    }

    fun setEndTime(endTime: Int) {
        // This is the current time in epoch seconds truncated to Int, so endTime must also be in
        // seconds. For example, an endTime one and a half hours ahead gives a remaining value of
        // 5400.
        val milliseconds = (System.currentTimeMillis() / 1000).toInt()
        val remaining = endTime - milliseconds
        val values = TimerBuilder().remaining(remaining)
        firstHourView.text = values.firstHourDigit().toString()
        secondHourView.text = values.secondHourDigit().toString()
        // The unit labels choose their plural form from the hour and minute counts, separately
        // from the digit views.
        hoursView.text = context.pluralString(BrowserPlurals.HOURS, values.hours())
        firstMinuteView.text = values.firstMinuteDigit().toString()
        secondMinuteView.text = values.secondMinuteDigit().toString()
        minutesView.text = context.pluralString(BrowserPlurals.MINUTES, values.minutes())
    }
}
