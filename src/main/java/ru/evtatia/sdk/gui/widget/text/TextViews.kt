package ru.evtatia.sdk.gui.widget.text

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import gui.R

/**
 * Body text (16sp, primary color). Made in code it takes the TextBody appearance; in a layout, the
 * layout's attributes.
 */
open class TextBodyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle,
) : AppCompatTextView(context, attrs, defStyleAttr) {
    init {
        if (attrs == null) TextViewCompat.setTextAppearance(this, R.style.TextBody)
    }
}

/**
 * Caption text (13sp, secondary color), set up like [TextBodyView].
 */
open class TextCaption1View @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle,
) : AppCompatTextView(context, attrs, defStyleAttr) {
    init {
        if (attrs == null) TextViewCompat.setTextAppearance(this, R.style.TextCaption1)
    }
}
