package com.vk.core.extensions

import android.content.Context
import android.util.TypedValue
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.PluralsRes

/** The plural [id] for [quantity], with the quantity as its argument. */
fun Context.getQuantityString(@PluralsRes id: Int, quantity: Int): String = resources.getQuantityString(id, quantity, quantity)

/**
 * The colour that the theme gives [attr]; a theme without it gives its accent colour (links and
 * secondary buttons take the accent).
 */
@ColorInt
fun Context.getColorFromAttr(@AttrRes attr: Int): Int =
    if (theme.resolveAttribute(attr, TypedValue(), true)) resolveColor(attr) else resolveColor(android.R.attr.colorAccent)

/** The same [horizontal] padding left and right, [vertical] top and bottom. */
fun View.updatePaddings(horizontal: Int, vertical: Int) = setPadding(horizontal, vertical, horizontal, vertical)
