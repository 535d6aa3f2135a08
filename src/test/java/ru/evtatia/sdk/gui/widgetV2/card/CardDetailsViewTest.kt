/*
 * Checks CardDetailsView's properties against the child views it creates, which are found by
 * string tags. The first test attaches the card to an activity and measures it, and the second
 * works on a detached card. Setting a label to null removes its view, while progress stays in the
 * hierarchy and only changes visibility.
 */
package ru.evtatia.sdk.gui.widgetV2.card

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import res.R

@RunWith(RobolectricTestRunner::class)
class CardDetailsViewTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun cardShowsItsNumberAndExpiryAtItsFixedSize() {
        val card = CardDetailsView(activity)
        activity.setContentView(card)
        // The sixteen digits are shown in four groups, "1234567812345678" → "1234 5678 1234 5678",
        // and the content description adds "Card number" in front.
        card.cardNumber = "1234567812345678"
        card.cardExpiryDate = "12/30"
        val number = card.findViewWithTag<TextView>("TAG.CARD_NUMBER_TEXT")
        assertEquals("1234 5678 1234 5678", number.text.toString())
        assertEquals("Card number 1234 5678 1234 5678", number.contentDescription)
        // With no textColor set, the number is white.
        assertEquals(Color.WHITE, number.currentTextColor)
        assertEquals("12/30", card.findViewWithTag<TextView>("TAG.CARD_EXPIRY_DATE").text.toString())
        // UNSPECIFIED leaves the size to the card, which still measures to the card_fixed_width
        // and card_fixed_height dimensions.
        card.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        assertEquals(activity.resources.getDimensionPixelSize(R.dimen.card_fixed_width), card.measuredWidth)
        assertEquals(activity.resources.getDimensionPixelSize(R.dimen.card_fixed_height), card.measuredHeight)
    }

    @Test
    fun nullRemovesALabelAndProgressOnlyHides() {
        val card = CardDetailsView(activity)
        card.cardNumber = "1234"
        // A color set after the label exists is applied to that label.
        card.textColor = Color.RED
        assertEquals(Color.RED, card.findViewWithTag<TextView>("TAG.CARD_NUMBER_TEXT").currentTextColor)
        card.cardNumber = null
        // Null removes the label view rather than hiding it, so the tag lookup returns nothing.
        assertNull(card.findViewWithTag<View>("TAG.CARD_NUMBER_TEXT"))
        card.progress = true
        assertEquals(View.VISIBLE, card.findViewWithTag<ProgressBar>("TAG.PROGRESS").visibility)
        card.progress = false
        // Unlike a label, the progress bar stays and is only switched between VISIBLE and GONE.
        assertEquals(View.GONE, card.findViewWithTag<ProgressBar>("TAG.PROGRESS").visibility)
    }
}
