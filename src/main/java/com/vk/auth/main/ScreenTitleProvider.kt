package com.vk.auth.main

/**
 * The client's own look on the sign-in screens: the title each screen shows.
 */
interface ScreenTitleProvider {
    /**
     * The title for [screen], or null to show none.
     */
    fun getTitle(screen: String): CharSequence?
}
