package com.vk.auth.validation.fullscreen.offer

import com.vk.auth.ValidatePhoneHelper
import com.vk.auth.base.BaseAuthPresenter
import com.vk.auth.commonerror.utils.subscribeObservableWithCommonError
import com.vk.auth.internal.AuthLibBridge
import com.vk.auth.main.AuthLib
import com.vk.auth.main.AuthStatSender
import com.vk.auth.validation.VkChangePhoneRouterInfo
import com.vk.auth.validation.VkPhoneValidationErrorReason
import com.vk.auth.validation.internal.PhoneValidationContract.ValidationDialogMetaInfo
import com.vk.auth.validation.internal.PhoneValidationTracker
import com.vk.superapp.bridges.SuperappBridges

/**
 * The offer to confirm the account's phone of [metaInfo]: confirming sends a code to it and opens
 * the code's check, a number the user doesn't know goes to the phone's change, and closing puts the
 * confirmation off. The outcome that ends the validation here reaches AuthLib's listeners.
 */
internal class PhoneValidationOfferPresenter(
    private val metaInfo: ValidationDialogMetaInfo,
    private val tracker: PhoneValidationTracker
) : BaseAuthPresenter<PhoneValidationOfferView>() {

    override fun screen() = AuthStatSender.Screen.UNKNOWN

    override fun attachView(view: PhoneValidationOfferView) {
        super.attachView(view)
        tracker.canSkip = metaInfo.canSkip
        tracker.trackRevalidationOpened()
    }

    private fun validationRouter() = AuthLibBridge.phoneValidationFactory.invoke(router.getActivity())

    /** The phone is the user's: a code goes to it, then its check opens. */
    fun onConfirmClicked() {
        ValidatePhoneHelper.validatePhone(ValidatePhoneHelper.ValidatePhoneParams(metaInfo.sid, isAuth = false, canSkip = metaInfo.canSkip))
            .withProgress()
            .subscribeObservableWithCommonError(commonErrorHandler, { response ->
                ValidatePhoneHelper.openCodeConfirmation(validationRouter(), response, metaInfo.phone, metaInfo.canSkip, true)
            }, { notify(VkPhoneValidationErrorReason.API) })
            .disposeOnDestroy()
    }

    /** The user asks to confirm by the call button: the question is asked once more. */
    fun onCallClicked() {
        view?.showConfirmation(metaInfo)
    }

    fun onDialogConfirmClicked() = onConfirmClicked()

    /** The question closes and the offer stays. */
    fun onDialogCancelClicked() = Unit

    /** The number is not the user's: the phone's change opens. */
    fun onUnknownCallClicked() = validationRouter().openChangePhone(VkChangePhoneRouterInfo(metaInfo.phone))

    /** The confirmation is put off: the server hears it, the listeners hear [reason], and the screen closes. */
    fun onCloseClicked(reason: VkPhoneValidationErrorReason) {
        SuperappBridges.auth().phoneValidation().confirmSkip(metaInfo.sid)
            .subscribe({
                tracker.trackRevalidationClosed()
                notify(reason)
                router.getActivity().finish()
            }, { error -> view?.showErrorInfo(com.vk.auth.utils.ErrorHelper.getErrorInfo(context, error)) })
            .disposeOnDestroy()
    }

    private fun notify(reason: VkPhoneValidationErrorReason) = AuthLib.notifyCallbacks { it.onPhoneValidationError(reason) }
}
