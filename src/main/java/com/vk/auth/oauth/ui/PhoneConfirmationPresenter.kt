package com.vk.auth.oauth.ui

import android.app.Activity
import com.vk.auth.ValidatePhoneHelper
import com.vk.auth.base.AuthView
import com.vk.auth.base.BaseAuthPresenter
import com.vk.auth.base.EventDelegate
import com.vk.auth.common.AuthStrings
import com.vk.auth.commonerror.utils.subscribeObservableWithCommonError
import com.vk.auth.main.AuthStatSender
import com.vk.auth.screendata.VerificationScreenData
import com.vk.auth.utils.ErrorHelper
import com.vk.core.dialogs.alert.base.VkBaseAlertDialog
import com.vk.stat.sak.scheme.SchemeStatSak
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.core.ui.LoadingDialog

/**
 * Confirms the phone bound to sid. The activity hosts the dialogs and is closed when loading is
 * cancelled.
 */
class PhoneConfirmationPresenter(
    private val sid: String,
    private val maskedPhone: String,
    private val activity: Activity
) : BaseAuthPresenter<AuthView>() {

    private var dialog: LoadingDialog? = null

    override fun getScreen(): AuthStatSender.Screen {
        return AuthStatSender.Screen.UNKNOWN
    }

    override fun handleError(error: Throwable) {
        VkBaseAlertDialog.Builder(this@PhoneConfirmationPresenter.activity)
            .setMessage(ErrorHelper.parseError(this@PhoneConfirmationPresenter.activity, error).message)
            .setTitle(this@PhoneConfirmationPresenter.activity.getString(AuthStrings.errorTitle))
            .setNegativeButton(this@PhoneConfirmationPresenter.activity.getString(AuthStrings.okButton), null)
            .show()
    }

    fun startSignUp() {
        signUpRouter().openSignUp(sid)
    }

    fun confirmPhone() {
        val dialog = LoadingDialog(
            SuperappBridges.superappUi().createProgressDialog(activity, true),
            150L)
        // Cancelling the loading dialog finishes the whole activity, so the screen is never left
        // open with no progress shown while validation runs.
        dialog.setOnCancelListener { activity.finish() }
        this.dialog = dialog

        dialog.show()
        addDisposable(
            ValidatePhoneHelper.validatePhone(
                ValidatePhoneHelper.ValidatePhoneParams(sid,
                    null, authModel().phoneValidationConfig().validationMode()))
                .subscribeObservableWithCommonError(commonErrorHandler(),
                    { result ->
                        this.dialog?.dismiss()
                        // accessToken is left empty, and the verification screen gets the masked
                        // phone rather than the full number. Its timeout comes from the validation
                        // result.
                        ValidatePhoneHelper.openVerification(signUpRouter(),
                            data = VerificationScreenData.Phone(
                                accessToken = "",
                                phone = maskedPhone,
                                timeout = result.timeout,
                                source = result))
                    },
                    { commonError ->
                        val error = commonError.throwable
                        // The dialog is dismissed before the error is handled, so an error alert
                        // never appears behind the spinner.
                        this.dialog?.dismiss()
                        commonError.handle { handleError(error) }
                    })
        )
    }

    fun getAskNumberInfo() = EventDelegate(SchemeStatSak.EventScreen.VERIFICATION_ASK_NUMBER, false)

    companion object
}
