package ru.rustore.sdk.pay.internal

import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat

/** Colours that the pay theme sets through attributes. */
internal object ThemeColors {

    /** The colour resource the theme gives the attribute, or defaultColorRes when it gives none. */
    fun resolve(context: Context, attr: Int, defaultColorRes: Int): Int {
        val value = TypedValue()
        val found = context.theme.resolveAttribute(attr, value, false)
        return if (found && value.type == TypedValue.TYPE_REFERENCE && value.data != 0) value.data else defaultColorRes
    }

    /** The colour the theme gives the attribute; transparent when it gives none. */
    fun resolveColor(context: Context, attr: Int): Int {
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attr, value, true)) return 0
        return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
    }
}
