/*
 * Checks that StaticTimerView shows the time until an end time, given in epoch seconds, as hour
 * and minute digits with plural labels, and shows all zeros once that time has passed.
 */
package com.vk.superapp.browser.internal.ui.time

import android.app.Activity
import android.widget.TextView
import com.vk.superapp.browser.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StaticTimerViewTest {

    /**
     * Reads the six text views in display order: the two hour digits, the hours label, the two
     * minute digits, then the minutes label.
     */
    private fun StaticTimerView.texts() = listOf(
        R.id.vk_time_first_hour_number_view, R.id.vk_time_second_hour_number_view, R.id.vk_time_hours_view,
        R.id.vk_time_first_minute_number_view, R.id.vk_time_second_minute_number_view, R.id.vk_time_minutes_view
    ).map { findViewById<TextView>(it).text.toString() }

    @Test
    fun showsHoursAndMinutesLeftAndZeroOncePast() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = StaticTimerView(activity)
        val now = (System.currentTimeMillis() / 1000).toInt()

        // An end 13 h 1 min 30 s ahead shows digits 1,3 and 0,1 with the singular minute label, so
        // the leftover seconds do not round the minute up.
        view.setEndTime(now + 13 * 3600 + 1 * 60 + 30)
        assertEquals(listOf("1", "3", "13 hours", "0", "1", "1 minute"), view.texts())

        view.setEndTime(now - 60)
        assertEquals(listOf("0", "0", "0 hours", "0", "0", "0 minutes"), view.texts())
    }
}
