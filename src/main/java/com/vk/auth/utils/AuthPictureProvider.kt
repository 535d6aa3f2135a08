package com.vk.auth.utils

import android.content.Context
import android.graphics.drawable.Drawable
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.main.VkClientUiInfo

/** The client's picture on the sign-in screens' toolbars: its icon, unless the client hides it. */
object AuthPictureProvider {
    fun getToolbarPicture(context: Context): Drawable? =
        if (VkClientAuthLib.authUiManager.shouldHideToolbarPicture(context)) null
        else (VkClientAuthLib.authUiManager.screenTitleProvider as? VkClientUiInfo)?.icon

    // The toolbar picture under the name the passkey screen uses
    fun getPicture(context: Context): Drawable? = getToolbarPicture(context)
}
