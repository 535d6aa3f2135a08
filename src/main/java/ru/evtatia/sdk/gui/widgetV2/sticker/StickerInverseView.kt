/*
 * Image view that shows a fixed sticker drawable, chosen once during construction from the
 * stickerViewType attribute and the language of the first configured locale. Cashback and offer
 * stickers have English and Russian variants and fall back to English; credit and percent stickers
 * are the same for every locale.
 */
package ru.evtatia.sdk.gui.widgetV2.sticker

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.ConfigurationCompat
import gui.R

public class StickerInverseView @Suppress("WeakerAccess", "unused") @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    init {
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.StickerInverseView, defStyleAttr, 0)
        val type = try {
            typedArray.getInt(R.styleable.StickerInverseView_stickerViewType, 0)
        } finally {
            typedArray.recycle()
        }

        val iconRes = getStickerResId(type)
        setImageResource(iconRes)
    }

    private fun getStickerResId(
        stickerType: Int
    ): Int {
        // Only the language code of the primary locale is checked, so a regional locale such as
        // en-GB matches "en".
        val people = ConfigurationCompat.getLocales(resources.configuration)
        val locale = people[0]!!

        val localeTag = locale.language

        // Types are compared by StickerViewType ordinal: 0 is cashback, 1 credit, 2 percent and 3
        // offer. A missing attribute gives 0, so cashback is the default.
        if (stickerType == StickerViewType.CASHBACK.ordinal) {
            if (localeTag == "en") return R.drawable.sticker_inverse_cashback_en
            else if (localeTag == "ru") return R.drawable.sticker_inverse_cashback_ru
            return R.drawable.sticker_inverse_cashback_en
        } else if (stickerType == StickerViewType.OFFER.ordinal) {
            if (localeTag == "en") return R.drawable.sticker_inverse_offer_en
            else if (localeTag == "ru") return R.drawable.sticker_inverse_offer_ru
            return R.drawable.sticker_inverse_offer_en
        } else if (stickerType == StickerViewType.CREDIT.ordinal) {
            return R.drawable.sticker_inverse_credit
        } else if (stickerType == StickerViewType.PERCENT.ordinal) {
            return R.drawable.sticker_inverse_percent
        }

        // Any other type value falls back to the English cashback sticker.
        return R.drawable.sticker_inverse_cashback_en
    }

}
