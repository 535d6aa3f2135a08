/*
 * Checks that TipDoubleImageView's constructor applies its XML attributes to the child views. The
 * message takes the text, the platform maxLines attribute and the enabled flag, and only the
 * container for the given left icon becomes visible.
 */
package ru.evtatia.sdk.gui.widgetV2.tip

import android.app.Activity
import android.view.View
import android.widget.TextView
import gui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TipDoubleImageViewTest {
    @Test
    fun tipFromAttributesShowsMessageAndLeftIconOnly() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.message, "Tip text")
            .addAttribute(R.attr.leftIcon, "@drawable/ic_action")
            .addAttribute(android.R.attr.maxLines, "2")
            .addAttribute(R.attr.enabled, "false")
            .build()
        val tip = TipDoubleImageView(activity, attrs)
        val message = tip.requireViewById<TextView>(R.id.tipMessage)
        assertEquals("Tip text", message.text.toString())
        assertEquals(2, message.maxLines)
        // enabled="false" from XML reaches the message view, not just the tip itself.
        assertFalse(message.isEnabled)
        assertEquals(View.VISIBLE, tip.requireViewById<View>(R.id.tipLeftIconContainer).visibility)
        // No right icon was given, so its container is GONE.
        assertEquals(View.GONE, tip.requireViewById<View>(R.id.tipRightIconContainer).visibility)
    }
}
