package com.vk.superapp.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

/** Plain backgrounds for the kit's rows. */
object BackgroundUtils {
    /** A rectangle of [color] with corners of [cornerRadius] px. */
    fun background(context: Context, color: Int, cornerRadius: Float): Drawable =
        GradientDrawable().apply { setColor(color); this.cornerRadius = cornerRadius }
}
