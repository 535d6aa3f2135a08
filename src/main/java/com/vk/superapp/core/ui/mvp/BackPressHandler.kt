package com.vk.superapp.core.ui.mvp

/**
 * A screen part that may take the back press itself.
 */
interface BackPressHandler {
    /**
     * Returns true when the press was handled here.
     */
    fun handleBackPress(): Boolean
}
