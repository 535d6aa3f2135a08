/*
 * Checks that a verification-type row behaves differently depending on how long its method must
 * still wait. With 125 seconds left, the row is disabled and shows a countdown. With zero left, it
 * is enabled and passes its method type to the click callback. The same holder is bound twice, and
 * the row and info views are looked up again on every access, so each assertion reads the views as
 * the latest bind left them.
 */
package com.vk.auth.verification.method_selection.impl.adapter

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import com.vk.auth.common.R
import com.vk.auth.verification.method_selection.api.VerificationMethodApi.VerificationType
import com.vk.auth.verification.otp.method_selector.data.VerificationMethodTypes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VerificationTypeViewHolderTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val holder = VerificationTypeViewHolder(FrameLayout(activity))
    private val chosen = mutableListOf<VerificationMethodTypes>()
    /**
     * These are getters rather than stored values, so every use runs findViewById again on the
     * holder's current item view.
     */
    private val row get() = holder.itemView.findViewById<android.view.View>(R.id.method_selector_type_layout)
    private val info get() = holder.itemView.findViewById<TextView>(R.id.method_selector_type_info)

    /**
     * Only the remaining duration changes between calls. Type, icon, title, info text and
     * description are fixed, so any difference in the row comes from the timer alone.
     */
    private fun type(duration: Long) =
        VerificationType(VerificationMethodTypes.SMS, R.drawable.password_background, "SMS", "To +7 *** 67", "To the phone", duration)

    @Test
    fun aMethodOnItsTimerWaitsAndOnceFreeIsChosenByAClick() {
        holder.bind(type(125), { chosen += it })
        assertFalse(row.isEnabled)
        // 125 seconds is 2 minutes and 5 seconds. The visible text shows it as 2:05, while the
        // content description spells out both units for accessibility services.
        assertEquals("Available in 2:05", info.text.toString())
        assertEquals("Available in 2 minutes, 5 seconds", info.contentDescription.toString())

        // Rebinding the same holder with zero wait shows that a bind clears the disabled state and
        // the countdown text left by the earlier bind.
        holder.bind(type(0), { chosen += it })
        assertTrue(row.isEnabled)
        assertEquals("To +7 *** 67", info.text.toString())
        row.performClick()
        assertEquals(listOf(VerificationMethodTypes.SMS), chosen)
    }
}
