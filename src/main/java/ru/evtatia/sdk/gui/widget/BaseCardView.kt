package ru.evtatia.sdk.gui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView
import gui.R

/**
 * A flat card with the design system's corner radius, the base of the card widgets.
 */
open class BaseCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : CardView(context, attrs, defStyleAttr) {
    init {
        cardElevation = 0f
        radius = resources.getDimension(R.dimen.card_corner_radius)
    }
}
