package com.vk.auth.enterphone

/**
 * What the phone screen asks of its presenter.
 */
interface EnterPhoneContract {
    /**
     * Shows that [requestedPhoneNumber] belongs to another account: its restore by [onRestoreClick],
     * or a retry by [action] where there is one.
     */
    fun showErrorWithRestore(
        requestedPhoneNumber: String?,
        action: (() -> Unit)?,
        onRestoreClick: (String?) -> Unit,
        message: String
    )

    fun onContinueClick()
}
