package com.vk.auth.loginconfirmation

/**
 * What the login confirmation screen asks of its presenter: load the sign-in to confirm, allow or
 * deny it, and go on from the status that the answer ended on.
 */
internal interface VkLoginConfirmationContract {
    /** Loads the sign-in that waits for the user's answer. */
    fun onStart()

    fun onAllowClick()

    fun onDenyClick()

    /** The user has read the status [statusType]: an error repeats the action, any other closes the screen. */
    fun onStatusResult(statusType: VkLoginConfirmationStatusType)
}
