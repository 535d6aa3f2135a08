/*
 * Asks the user to confirm a phone number in a bottom sheet and hands both choices to a
 * PhoneConfirmationPresenter. A new presenter is built on each show call from sid, phone and the
 * activity. The title shows the phone masked by VkPhoneFormatUtils.maskWithDots.
 */
package com.vk.auth.oauth.ui

import android.app.Activity
import com.vk.auth.common.AuthStrings
import com.vk.auth.utils.VkPhoneFormatUtils
import com.vk.core.extensions.getTintedDrawable
import com.vk.core.icons.sak.generated.AuthIcons
import com.vk.core.ui.bottomsheet.ModalBottomSheet
import com.vk.core.ui.bottomsheet.setNegativeButton
import com.vk.core.ui.design.palette.DesignColors
import com.vk.superapp.ext.withDefaultStyle

class PhoneConfirmationModal(
    private val phone: String,
    private val sid: String
) {

    fun show(activity: Activity, finishActivity: Boolean) {
        val presenter = PhoneConfirmationPresenter(sid, phone, activity)

        val icon = activity.getTintedDrawable(AuthIcons.phoneIcon, DesignColors.phoneIconTint)
        val headerImage = activity.getTintedDrawable(AuthIcons.closeIcon, DesignColors.closeIconTint)

        val phoneMask = VkPhoneFormatUtils.maskWithDots(phone)

        var modal: ModalBottomSheet? = null

        // Shared by the close icon and the dismiss listener. With finishActivity true the whole
        // activity ends, otherwise only the sheet closes. It reads modal at call time, after the
        // assignment.
        fun dismissOrFinishAction() {
            if (finishActivity) {
                activity.finish()
            } else {
                modal?.dismiss()
            }
        }

        // The presenter supplies the sheet's stat info through getAskNumberInfo. The buttons below
        // are method references, so the presenter decides what confirming or choosing another
        // number does.
        modal = ModalBottomSheet.Builder(activity, presenter.getAskNumberInfo())
            .withDefaultStyle()
            .setIcon(icon)
            .setEndIcon(headerImage)
            .setOnDismiss { dismissOrFinishAction() }
            .setOnEndIconClick { dismissOrFinishAction() }
            .setTitle(activity.getString(AuthStrings.phoneConfirmationTitle, phoneMask))
            .setCentered()
            .setMessage(activity.getString(AuthStrings.phoneConfirmationMessage))
            .setPositiveButton(AuthStrings.phoneConfirmationPositiveButton, presenter::confirmPhone)
            .setNegativeButton(AuthStrings.anotherPhoneButton, presenter::startSignUp)
            .show(TAG)
    }

    companion object {
        private const val TAG = "PhoneConfirmation"
    }
}
