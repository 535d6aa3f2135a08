/*
 * Checks UserCarouselView's two tap callbacks. A tap on a user's item selects that user by adapter
 * position. In configuring mode, a tap on the item's delete mark reports the user to remove. Both
 * go into events in order.
 */
package com.vk.auth.ui.carousel

import android.app.Activity
import android.view.View
import com.vk.auth.common.R
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.dto.auth.UserItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserCarouselViewTest {
    private fun user(id: Long, name: String) = UserItem(UserId(id), "x$id", null, name, "Lee", null, null, null, null)

    /** A tap selects a user by their place; while configuring, the delete mark reports the user to remove. */
    @Test
    fun tapsSelectAndDeleteMarksRemoveUsers() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val carousel = UserCarouselView(activity)
        activity.setContentView(carousel)
        val events = mutableListOf<String>()
        carousel.initialize(false, { users, i -> events += "select ${users[i].firstName}" }, { users, i -> events += "delete ${users[i].firstName}" })
        carousel.setUsers(listOf(user(1, "Ann"), user(2, "Bob")), 0)
        // RecyclerView creates view holders only after measure and layout, so
        // findViewHolderForAdapterPosition would return null without this fixed 1000 by 400 pass.
        fun layout() { carousel.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY)); carousel.layout(0, 0, 1000, 400) }
        layout()
        carousel.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Layout runs again after setConfiguring, so the holders reflect configuring mode before
        // the delete mark is clicked.
        carousel.setConfiguring(true)
        layout()
        carousel.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.user_delete).performClick()
        assertEquals(listOf("select Bob", "delete Ann"), events)
    }
}
