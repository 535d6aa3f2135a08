package com.vk.palette

import android.util.TypedValue
import com.vk.core.extensions.getColorFromAttr
import android.widget.TextView

/**
 * Colours taken from the current theme's attributes.
 */
object PaletteHelper {

    /**
     * Gives [view] the text colour that the theme sets for [attr]; a theme without it leaves the
     * colour as it is.
     */
    @JvmStatic
    fun applyColorAttr(view: TextView, attr: Int) {
        val value = TypedValue()
        if (view.context.theme.resolveAttribute(attr, value, true)) {
            view.setTextColor(if (value.resourceId != 0) view.context.getColorStateList(value.resourceId) else android.content.res.ColorStateList.valueOf(value.data))
        }
    }

    // The colour of [attr] in [context]'s theme, as a cancel button takes it.
    @JvmStatic
    fun resolveColor(context: android.content.Context, attr: Int): Int = context.getColorFromAttr(attr)

    // [view] shows [iconRes] tinted with the colour of the theme's [tintAttr].
    @JvmStatic
    fun setIcon(view: android.widget.ImageView, iconRes: Int, tintAttr: Int) {
        view.setImageResource(iconRes)
        view.imageTintList = android.content.res.ColorStateList.valueOf(view.context.getColorFromAttr(tintAttr))
    }
}
