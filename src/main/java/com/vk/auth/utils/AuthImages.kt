package com.vk.auth.utils

import android.content.Context
import com.vk.core.ui.image.VKImageController

/** How the sign-in screens load their images: a user's avatar is a circle. */
object AuthImages {
    fun loadImage(context: Context): VKImageController.ImageParams = VKImageController.ImageParams(isCircle = true)
}
