/*
 * Shows a bottom sheet telling the user the account is already bound, with a tinted icon, a close
 * icon and two routing choices. The caller supplies the router, the sheet tag, and the title and
 * message resources, and gets the positive action through StatEvents. Only the positive button
 * reports to StatEvents, and then it opens phone entry. The negative button restarts sign-up
 * through the router instead.
 */
package com.vk.auth.oauth.ui

import android.app.Activity
import com.vk.auth.base.EventDelegate
import com.vk.auth.common.AuthStrings
import com.vk.auth.main.SignUpParams
import com.vk.auth.main.SignUpRouter
import com.vk.core.extensions.getTintedDrawable
import com.vk.core.icons.sak.generated.AuthIcons
import com.vk.core.ui.bottomsheet.ModalBottomSheet
import com.vk.core.ui.design.palette.DesignColors
import com.vk.stat.sak.scheme.SchemeStatSak
import com.vk.core.ui.bottomsheet.setMessageRes
import com.vk.core.ui.bottomsheet.setNegativeButton
import com.vk.core.ui.bottomsheet.setTitleRes
import com.vk.superapp.ext.withSuperappStyle

internal class AlreadyBoundModal(
    private val router: SignUpRouter,
    private val tag: String,
    private val titleId: Int,
    private val messageId: Int = AuthStrings.alreadyBoundMessage,
    private val statEvents: StatEvents
) {

    /**
     * Hook for analytics. onAction fires only when the user picks the another-phone button.
     */
    interface StatEvents {
        fun onAction()
    }

    fun show(activity: Activity) {
        val icon = activity.getTintedDrawable(AuthIcons.alreadyBoundIcon, DesignColors.iconTint)
        val headerImage = activity.getTintedDrawable(AuthIcons.closeIcon, DesignColors.closeIconColor)
        val eventDelegate = EventDelegate(SchemeStatSak.EventScreen.ALERT_AUTH_PHONE, needLogging = false)

        // Declared before the builder so the end-icon lambda can dismiss the sheet. The lambda
        // reads it on click, after the assignment has finished.
        var modal: ModalBottomSheet? = null
        modal = ModalBottomSheet.Builder(activity, eventDelegate)
            .withSuperappStyle().setDefaultStyle()
            .setIcon(icon)
            .setEndIcon(headerImage)
            .setOnEndIconClick { modal?.dismiss() }
            .setTitleRes(titleId)
            .setCentered()
            .setMessageRes(messageId)
            .setPositiveButton(AuthStrings.anotherPhoneButton) {
                // Reported before routing, so the event is recorded before control passes to phone
                // entry.
                statEvents.onAction()

                router.openEnterPhone()
            }.setNegativeButton(AuthStrings.loginButton) {
                router.startSignUp(SignUpParams.Data(true, ""))
            }.show(tag)
    }

}
