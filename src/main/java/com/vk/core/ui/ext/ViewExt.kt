/*
 * View helpers for setting padding and looking up views.
 */
package com.vk.core.ui.ext

import android.view.View

/**
 * Each side not passed keeps its current padding.
 */
fun View.updatePaddings(
    left: Int = paddingLeft,
    top: Int = paddingTop,
    right: Int = paddingRight,
    bottom: Int = paddingBottom
) = setPadding(left, top, right, bottom)

fun <T : View> View.findView(id: Int): T = findViewById<T>(id)
