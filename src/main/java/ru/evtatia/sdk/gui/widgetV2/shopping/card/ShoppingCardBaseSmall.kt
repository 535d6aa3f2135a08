package ru.evtatia.sdk.gui.widgetV2.shopping.card

import android.content.Context
import android.util.AttributeSet
import ru.evtatia.sdk.gui.widget.BaseCardView

/**
 * The card under the small shopping cards.
 */
abstract class ShoppingCardBaseSmall(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    BaseCardView(context, attrs, defStyleAttr)
