/*
 * Drives phone confirmation for the session sid. confirmPhone shows a cancellable loading dialog
 * and asks ValidatePhoneHelper to validate the phone for that sid. On success it opens the
 * verification screen with the masked phone; on failure it shows an error alert. The dialog is
 * kept in a field so that both subscription callbacks can dismiss it. startSignUp hands the same
 * sid to the sign-up router instead.
 */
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

class PhoneConfirmationPresenter(
    private val sid: String,
    private val maskedPhone: String,
    private val activity: Activity
) : BaseAuthPresenter<AuthView>() {

    private var dialog: LoadingDialog? = null

    /**
     * Statistics sent through this presenter carry no specific auth screen.
     */
    override fun screen(): AuthStatSender.Screen {
        return AuthStatSender.Screen.UNKNOWN
    }

    /**
     * Builds the alert from ErrorHelper's message for the throwable, with a single OK button; the
     * error path of confirmPhone reaches it through commonError.handle.
     */
    fun handleError(error: Throwable) {
        VkBaseAlertDialog.Builder(this@PhoneConfirmationPresenter.activity)
            .setMessage(ErrorHelper.getErrorInfo(this@PhoneConfirmationPresenter.activity, error).message)
            .setTitle(this@PhoneConfirmationPresenter.activity.getString(AuthStrings.errorTitle))
            .setNegativeButton(this@PhoneConfirmationPresenter.activity.getString(AuthStrings.okButton), null)
            .show()
    }

    fun startSignUp() {
        signUpRouter.openSignUp(sid)
    }

    fun confirmPhone() {
        val dialog = LoadingDialog(
            SuperappBridges.superappUiRouter().createProgressDialog(activity, true),
            150L)
        // Cancelling the loading dialog ends the screen by finishing the host activity.
        dialog.setOnCancelListener { activity.finish() }
        this.dialog = dialog

        dialog.show()
        addDisposable(
            ValidatePhoneHelper.validatePhone(
                ValidatePhoneHelper.ValidatePhoneParams(sid))
                .subscribeObservableWithCommonError(commonErrorHandler,
                    { result ->
                        this.dialog?.dismiss()
                        // The verification screen gets the masked phone rather than the full
                        // number, and the validation result with its session.
                        ValidatePhoneHelper.openVerification(signUpRouter,
                            data = VerificationScreenData.Phone(
                                phone = maskedPhone,
                                formattedPhone = maskedPhone,
                                sid = result.sid, canSkip = false, isAuth = true).apply { validatePhoneResult = result })
                    },
                    { commonError ->
                        val error = commonError.throwable
                        // The dialog is dismissed on both the success and error paths, before any
                        // alert is shown.
                        this.dialog?.dismiss()
                        commonError.handle { handleError(error) }
                    })
        )
    }

    /**
     * Stat event descriptor for the ask-number verification screen, created anew on each call with
     * its flag set to false.
     */
    fun getAskNumberInfo() = EventDelegate(SchemeStatSak.EventScreen.VERIFICATION_ASK_NUMBER, false)

    companion object
}
