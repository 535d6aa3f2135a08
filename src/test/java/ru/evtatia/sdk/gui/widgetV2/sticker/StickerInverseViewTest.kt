/*
 * Checks which drawable StickerInverseView picks from its stickerViewType attribute and the
 * locale. The sticker helper builds the view in a fresh activity and returns the resource id its
 * drawable was created from, and each test sets the locale through Robolectric's qualifiers.
 */
package ru.evtatia.sdk.gui.widgetV2.sticker

import android.app.Activity
import gui.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class StickerInverseViewTest {
    private fun sticker(type: String?): Int {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val builder = Robolectric.buildAttributeSet()
        // A null type leaves the attribute out, so the view falls back to its default sticker.
        if (type != null) builder.addAttribute(R.attr.stickerViewType, type)
        return shadowOf(StickerInverseView(activity, builder.build()).drawable).createdFromResId
    }

    @Test
    @Config(qualifiers = "ru")
    fun russianLocaleGetsRussianArtwork() {
        // Without a type, the Russian locale gets the Russian cashback artwork.
        assertEquals(R.drawable.sticker_inverse_cashback_ru, sticker(null))
        assertEquals(R.drawable.sticker_inverse_offer_ru, sticker("offer"))
        // Credit has one artwork with no locale variant, and so does percent below.
        assertEquals(R.drawable.sticker_inverse_credit, sticker("credit"))
    }

    @Test
    @Config(qualifiers = "fr")
    fun otherLocalesGetEnglishArtwork() {
        assertEquals(R.drawable.sticker_inverse_offer_en, sticker("offer"))
        assertEquals(R.drawable.sticker_inverse_percent, sticker("percent"))
    }
}
