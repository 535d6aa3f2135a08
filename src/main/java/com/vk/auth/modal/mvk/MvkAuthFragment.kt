/*
 * A bottom sheet that asks the user to confirm an entry and closes its host activity when the flow
 * ends. It gives the base sheet the auth info from its arguments, the screen id, the title, the
 * presenter and the error delegate. Cancelling, whether by the user or after an attempt to open a
 * browser, finishes the host activity.
 */
package com.vk.auth.modal.mvk

import android.content.Context
import android.os.Bundle
import com.vk.auth.common.AuthStrings
import com.vk.auth.commonerror.delegate.CommonApiErrorViewDelegate
import com.vk.auth.commonerror.delegate.DefaultCommonApiErrorViewDelegate
import com.vk.auth.modal.base.ModalAuthBottomSheet
import com.vk.auth.modal.base.ModalAuthInfo
import com.vk.auth.modal.base.ModalAuthView
import com.vk.auth.modal.base.QrExperimentHelper
import com.vk.auth.utils.AlertDialogCreatorUtils
import com.vk.registration.funnels.RegistrationFunnel
import com.vk.stat.sak.scheme.SchemeStatSak.EventScreen

internal class MvkAuthFragment : ModalAuthBottomSheet<MvkAuthPresenter<*>>(), MvkAuthView {

    init {
        // Registered at construction, so the host activity is finished whenever the base sheet
        // runs its finish action.
        setOnFinishAction {
            finishHostActivity()
        }
    }

    /**
     * Fails with a NullPointerException if the arguments hold no parcelable under "info".
     * newInstance is what stores it.
     */
    override val authInfo: ModalAuthInfo get() = arguments?.getParcelable<ModalAuthInfo>("info")!!
    override val eventScreen: EventScreen get() = EventScreen.ENTRY_ASK_CONFIRM
    override val titleRes: Int get() = AuthStrings.authTitle
    override fun createPresenter(context: Context, view: ModalAuthView): MvkAuthPresenter<*> =
        MvkAuthPresenterImpl(context, this)

    override fun createErrorDelegate(): CommonApiErrorViewDelegate {
        return DefaultCommonApiErrorViewDelegate(context = requireContext())
    }

    override fun onCancel() {
        super.onCancel()
        finishHostActivity()
    }

    override fun showErrorDialog() {
        // Reports to the registration funnel before the alert appears. It passes the login, the
        // screen, the optional consent screen id and the account-selection flag.
        RegistrationFunnel.showAuthSuccessAlert(authInfo.login, eventScreen, authInfo.consentScreenInfo?.id, QrExperimentHelper().isAccountSelectionAvailable())
        AlertDialogCreatorUtils.showAlertDialog(requireContext(), AuthStrings.errorTitle, AuthStrings.errorMessage, AuthStrings.errorButton)
    }

    override fun openBrowser(browserPackage: String) {
        requireContext().packageManager.getLaunchIntentForPackage(browserPackage)
            .also { intent ->
                try {
                    requireContext().startActivity(intent)
                } catch (e: Exception) {
                    // Any exception from starting the activity is turned into the error dialog.
                    showErrorDialog()
                } finally {
                    // Runs whether or not the launch succeeded, so the sheet is cancelled and the
                    // host activity finished either way.
                    onCancel()
                }
            }
    }

    companion object {
        fun newInstance(authInfo: ModalAuthInfo) = MvkAuthFragment().apply {
            arguments = Bundle(1).apply {
                putParcelable("info", authInfo)
            }
        }
    }

}
