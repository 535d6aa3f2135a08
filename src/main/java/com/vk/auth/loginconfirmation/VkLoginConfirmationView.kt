package com.vk.auth.loginconfirmation

import com.vk.auth.base.AuthView

/**
 * The login confirmation screen: the sign-in's header and details, the allow and deny buttons with
 * their progress, and the status that an answer ends on.
 */
internal interface VkLoginConfirmationView : AuthView {
    fun showLoading()

    /** The sign-in could not be loaded: the screen can only be closed. */
    fun showLoadingError()

    /** The sign-in is not known yet: the screen offers to load it again by [onRetry]. */
    fun showRetry(onRetry: () -> Unit)

    fun showHeader(title: String?, subtitle: String?, image: String?)

    /** The sign-in's details (device, place, time), in order. */
    fun showInfoItems(items: List<InfoItem>)

    fun showAllowInProgress()

    fun showDenyInProgress()

    fun hideActionInProgress()

    fun showStatus(statusType: VkLoginConfirmationStatusType)

    /** Leaves the status and shows the sign-in again. */
    fun resetStatus()

    fun close()
}
