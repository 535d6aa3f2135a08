package com.vk.auth.main

/**
 * How the sign-in screens look, as the client set it with VkClientAuthLibConfig.Builder.setAuthUiManager.
 */
class AuthUiManager(
    val screenTitleProvider: ScreenTitleProvider,
    val isPhoneSelectorEnabled: Boolean
)
