package com.vk.auth.validation.fullscreen.offer

import com.vk.auth.base.AuthView
import com.vk.auth.validation.internal.PhoneValidationContract.ValidationDialogMetaInfo

/** The offer to confirm the account's phone, as its presenter sees it. */
internal interface PhoneValidationOfferView : AuthView {
    /** Asks once more whether the phone of [metaInfo] is the user's. */
    fun showConfirmation(metaInfo: ValidationDialogMetaInfo)

    fun setActionsEnabled(isEnabled: Boolean)
}
