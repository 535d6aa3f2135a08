package com.vk.auth.validation.internal

import com.vk.auth.validation.VkValidatePhoneInfo

/**
 * How the validation manager starts a phone validation: by the server's check, or from a check
 * result the caller already has.
 */
interface PhoneValidationContract {

    fun checkPhoneValidation(isAuth: Boolean, appId: Long?, showLoader: Boolean)

    fun handleValidateResult(result: VkValidatePhoneInfo, showLoader: Boolean)

    fun verify(isAuth: Boolean, appId: Long?, showLoader: Boolean) = checkPhoneValidation(isAuth, appId, showLoader)

    fun showPopup(info: VkValidatePhoneInfo, showLoader: Boolean) = handleValidateResult(info, showLoader)

    /** The revalidation dialog's data: its text, the phone, the session and how skipping works. */
    @kotlinx.parcelize.Parcelize
    data class ValidationDialogMetaInfo(
        val description: String?,
        val phone: String,
        val sid: String,
        val canSkip: Boolean,
        val skipBehaviour: SkipBehaviour
    ) : android.os.Parcelable {
        companion object {
            fun from(info: VkValidatePhoneInfo.ConfirmPhone) = ValidationDialogMetaInfo(
                info.description, info.phone, info.sid, info.options.canSkip, SkipBehaviour.from(info.options.skipBehaviour)
            )
        }
    }

    /** What putting the confirmation off does. */
    enum class SkipBehaviour {
        LOGOUT, UNLINK, NOTHING;

        /** The move from the revalidation dialog to the code step, for the funnel. */
        fun track() = PhoneValidationTracker.trackChangeAccountScreen()

        companion object {
            fun from(value: String?): SkipBehaviour = entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: NOTHING
        }
    }
}

/**
 * What the validation dialogs' buttons ask of the presenter.
 */
internal interface PhoneValidationActions : PhoneValidationContract {
    fun onAttach()

    fun onContinueClicked(metaInfo: PhoneValidationContract.ValidationDialogMetaInfo)

    fun onChangePhoneClicked(metaInfo: PhoneValidationContract.ValidationDialogMetaInfo)

    fun onUnlinkPhoneClicked(metaInfo: PhoneValidationContract.ValidationDialogMetaInfo)

    fun onSkipRequested(metaInfo: PhoneValidationContract.ValidationDialogMetaInfo)

    fun onSkipBehaviourSelected(metaInfo: PhoneValidationContract.ValidationDialogMetaInfo)
}
