package com.vk.auth.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar

/**
 * The sign-in screens' toolbar: a close icon that the screen shows or hides, and the client's picture.
 */
class VkAuthToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : Toolbar(context, attrs) {

    private val closeIcon: Drawable? = navigationIcon

    fun setNavigationIconVisible(visible: Boolean) {
        navigationIcon = if (visible) closeIcon else null
    }

    fun setPicture(picture: Drawable?) {
        logo = picture
    }
}
