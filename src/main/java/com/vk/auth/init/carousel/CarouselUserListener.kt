package com.vk.auth.init.carousel

import com.vk.auth.base.AuthView
import com.vk.superapp.api.dto.auth.UserItem

/**
 * The "continue as" screen as its presenter sees it: the device's users in a carousel, the one in
 * focus on the continue button.
 */
interface CarouselUserListener : AuthView {
    /** Shows [users] with the one at [selectedPosition] in focus. */
    fun showUsers(users: List<UserItem>, selectedPosition: Int)

    /** The user at [selectedPosition] of [users] came into focus. */
    fun updateUsers(users: List<UserItem>, selectedPosition: Int)

    /** Shows the refreshed [user] in its place. */
    fun showUser(user: UserItem)

    fun setCarouselLoading(isProcessing: Boolean)

    fun setButtonLoading(isProcessing: Boolean)

    /** Shows an error with [title] and [message]. */
    fun showAlert(title: String?, message: String?) = showErrorMessage(listOfNotNull(title, message).joinToString("\n"))
}
