package com.vk.auth.main

import android.graphics.drawable.Drawable

/**
 * How the client app shows itself on the sign-in screens: its icon (on light and dark screens) and its
 * name, which is each screen's title.
 */
class VkClientUiInfo(val icon: Drawable, val iconDark: Drawable, val appName: String) : ScreenTitleProvider {
    override fun getTitle(screen: String): CharSequence = appName
}
