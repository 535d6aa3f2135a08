package com.vk.core.ui.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import com.vk.core.extensions.resolveColor
import com.vk.core.util.Screen

object DialogBackgrounds {
    /**
     * A rounded card in the theme's dialog background colour, inset from the screen edges.
     */
    fun createBackground(context: Context): Drawable {
        val shape = GradientDrawable().apply {
            cornerRadius = Screen.dp(14).toFloat()
            setColor(context.resolveColor(android.R.attr.colorBackground))
        }
        return InsetDrawable(shape, Screen.dp(16), Screen.dp(8), Screen.dp(16), Screen.dp(8))
    }
}
