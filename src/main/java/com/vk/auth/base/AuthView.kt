package com.vk.auth.base

/**
 * A sign-in screen as its presenter sees it: where an error's message is shown.
 */
interface AuthView {
    fun showErrorMessage(message: String)
}
