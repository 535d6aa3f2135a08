package extensions

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.util.TypedValue
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

/** The color a theme attribute holds; the theme's android:colorBackground where it holds none. */
@ColorInt
fun getThemeColor(context: Context, @AttrRes attr: Int): Int {
    val value = TypedValue()
    if (!context.theme.resolveAttribute(attr, value, true) &&
        !context.theme.resolveAttribute(android.R.attr.colorBackground, value, true)
    ) {
        return Color.WHITE
    }
    return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
}

/** Touches on the card ripple in [color], within its rounded corners. */
fun CardView.setForegroundRippleColor(@ColorInt color: Int) {
    val mask = GradientDrawable().apply {
        cornerRadius = radius
        setColor(Color.WHITE)
    }
    foreground = RippleDrawable(ColorStateList.valueOf(color), null, mask)
}

/** A dimension resource in whole pixels. */
fun View.getDimenPixelSize(@DimenRes id: Int): Int = resources.getDimensionPixelSize(id)

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}
