/*
 * Shows a screen that offers to confirm a phone number by a call, based on a
 * ValidationDialogMetaInfo read from the "meta_info" argument that createArgs builds. Button
 * clicks and the toolbar close action go to PhoneValidationOfferPresenter, which drives the view
 * back through showConfirmation, showProgress and setActionsEnabled. The presenter is built from
 * the same argument as the layout. A single loading dialog is created lazily, reused across show
 * and hide calls, and released on detach.
 */
package com.vk.auth.validation.fullscreen.offer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import com.vk.auth.base.BaseAuthFragment2
import com.vk.auth.common.VkAuthIds
import com.vk.auth.common.VkAuthLayouts
import com.vk.auth.common.VkAuthStrings
import com.vk.auth.ui.VkAuthToolbar
import com.vk.auth.utils.AuthPictureProvider
import com.vk.auth.utils.VkPhoneFormatUtils
import com.vk.auth.validation.VkPhoneValidationErrorReason
import com.vk.auth.validation.internal.PhoneValidationContract.ValidationDialogMetaInfo
import com.vk.auth.validation.internal.PhoneValidationTracker
import com.vk.core.dialogs.alert.base.VkBaseAlertDialog
import com.vk.core.extensions.hide
import com.vk.core.extensions.setOnClick
import com.vk.core.extensions.setVisible
import com.vk.stat.sak.scheme.SchemeStatSak.EventScreen
import com.vk.superapp.bridges.superappUiRouter
import com.vk.superapp.core.ui.LoadingDialog

internal class PhoneValidationOfferFragment : BaseAuthFragment2<PhoneValidationOfferPresenter>(), PhoneValidationOfferView {

    override fun getEventScreen(): EventScreen = EventScreen.VERIFICATION_ASK_NUMBER

    /**
     * Created on the first showProgress call and reused after that. onDetach clears it, so a later
     * call builds a new one for the current activity.
     */
    private var progressDialog: LoadingDialog? = null

    /**
     * Left empty, so presenter requests to enable or disable actions change nothing on this
     * screen.
     */
    override fun setActionsEnabled(isEnabled: Boolean) {}

    override fun createPresenter(savedInstanceState: Bundle?): PhoneValidationOfferPresenter {
        // The !! makes a missing "meta_info" argument throw here, when the presenter is created.
        val metaInfo = arguments?.getParcelable<ValidationDialogMetaInfo>("meta_info")!!
        return PhoneValidationOfferPresenter(metaInfo, PhoneValidationTracker())
    }

    override fun showConfirmation(metaInfo: ValidationDialogMetaInfo) {
        // The masked phone goes into the alert title, and orEmpty turns a null mask result into an
        // empty string before formatting.
        val phone = VkPhoneFormatUtils.maskWithDots(metaInfo.phone).orEmpty()
        // Both buttons only report the choice to the presenter, which decides what happens next.
        VkBaseAlertDialog.Builder(requireActivity())
            .setTitle(getString(VkAuthStrings.vk_auth_validation_offer_dialog_alert_title, phone))
            .setMessage(getString(VkAuthStrings.vk_auth_validation_offer_dialog_alert_message))
            .setNegativeButton(VkAuthStrings.vk_auth_validation_offer_dialog_alert_confirm) { _, _ -> presenter.onDialogConfirmClicked() }
            .setPositiveButton(VkAuthStrings.vk_auth_validation_offer_dialog_alert_cancel) { _, _ -> presenter.onDialogCancelClicked() }
            .show()
    }

    override fun showProgress(show: Boolean) {
        if (progressDialog == null) {
            progressDialog = LoadingDialog(superappUiRouter.createProgressDialog(requireActivity(), false))
        }
        // Because one instance is kept, show(false) dismisses the same dialog that show(true)
        // opened.
        if (show) progressDialog?.show() else progressDialog?.dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // This reads the same argument as createPresenter, so the layout is rebuilt from the
        // arguments each time the view is recreated.
        val metaInfo = arguments?.getParcelable<ValidationDialogMetaInfo>("meta_info")!!
        val view: View = LayoutInflater.from(context).inflate(VkAuthLayouts.vk_auth_fragment_validation_offer, container, false)
        val toolbar = view.findViewById<VkAuthToolbar>(VkAuthIds.vk_auth_toolbar).apply {
            setPicture(AuthPictureProvider.getToolbarPicture(requireContext()))
            setNavigationOnClickListener {
                // Closing from the toolbar reports LATER as the error reason.
                presenter.onCloseClicked(VkPhoneValidationErrorReason.LATER)
            }
        }
        val phone = VkPhoneFormatUtils.maskWithDots(metaInfo.phone)
        view.findViewById<TextView>(VkAuthIds.vk_auth_validation_offer_dialog_message).text = getString(VkAuthStrings.vk_auth_validation_offer_dialog_message, phone)
        val callConfirm = view.findViewById<TextView>(VkAuthIds.vk_auth_validation_offer_dialog_call_confirm).apply {
            setOnClick {
                presenter.onConfirmClicked()
            }
        }
        view.findViewById<TextView>(VkAuthIds.vk_auth_validation_offer_dialog_unknown_call).apply {
            setOnClick {
                presenter.onUnknownCallClicked()
            }
        }
        val callTextView = view.findViewById<Button>(VkAuthIds.vk_auth_validation_offer_dialog_call)
        // With canSkip, the single call button confirms through onConfirmClicked and the separate
        // confirm link is hidden.
        if (metaInfo.canSkip) {
            callConfirm.hide()
            callTextView.text = getString(VkAuthStrings.vk_auth_validate_phone_call)
            callTextView.setOnClick {
                presenter.onConfirmClicked()
            }
        } else {
            // Without canSkip, both controls are shown: the confirm link calls onConfirmClicked
            // and the call button calls onCallClicked. The toolbar navigation icon is also hidden.
            callConfirm.setVisible()
            callTextView.text = getString(VkAuthStrings.vk_auth_validation_offer_dialog_call_too)
            callTextView.setOnClick {
                presenter.onCallClicked()
            }
            toolbar.setNavigationIconVisible(false)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is attached only after onCreateView has built the layout and super has
        // run, so the views exist before the presenter calls into this fragment.
        presenter.attachView(this)
    }

    override fun onDetach() {
        super.onDetach()
        // The dialog was built with requireActivity(), so it is released and cleared here. The
        // next showProgress call creates a fresh one.
        progressDialog?.release()
        progressDialog = null
    }

    /**
     * The "meta_info" key here must match the key read in createPresenter and onCreateView.
     */
    companion object {
        /**
         * Создать аргументы для запуска фрагмента [PhoneValidationOfferFragment]
         */
        internal fun createArgs(metaInfo: ValidationDialogMetaInfo): Bundle = bundleOf(
            "meta_info" to metaInfo
        )
    }
}
