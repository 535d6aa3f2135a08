package com.vk.auth.utils

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat

/** The fonts that a view's attributes name. */
object VkFontUtils {
    /** The font resource at [index] of [array]; null where the attribute is absent or names no font. */
    fun getTypeface(context: Context, array: TypedArray, index: Int): Typeface? {
        val res = array.getResourceId(index, 0)
        if (res == 0) return null
        return runCatching { ResourcesCompat.getFont(context, res) }.getOrNull()
    }
}
