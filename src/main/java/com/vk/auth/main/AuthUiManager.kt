package com.vk.auth.main

import android.content.Context

/**
 * How the sign-in screens look, as the client set it with VkClientAuthLibConfig.Builder.setAuthUiManager.
 */
class AuthUiManager(
    val screenTitleProvider: ScreenTitleProvider,
    val isPhoneSelectorEnabled: Boolean,
    private val hideToolbarPicture: Boolean = false
) {
    /** Whether the screens' toolbars go without the client's picture. */
    fun shouldHideToolbarPicture(context: Context): Boolean = hideToolbarPicture
}
