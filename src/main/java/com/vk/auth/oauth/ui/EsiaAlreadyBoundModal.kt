/*
 * Shows a bottom sheet for an external account that is already bound, and hands the user's choice
 * to EsiaAlreadyBoundPresenter. The class is itself the presenter's view, so show attaches it
 * before building the sheet. Both buttons then pass the stored VkAuthState to continueAuth and
 * differ only in the boolean flag.
 */
package com.vk.auth.oauth.ui

import android.app.Activity
import com.vk.auth.base.BaseView
import com.vk.auth.base.EventDelegate
import com.vk.auth.common.AuthStrings
import com.vk.core.extensions.getTintedDrawable
import com.vk.core.icons.sak.generated.AuthIcons
import com.vk.core.ui.bottomsheet.ModalBottomSheet
import com.vk.core.ui.bottomsheet.setNegativeButton
import com.vk.core.ui.bottomsheet.setTitleRes
import com.vk.core.ui.design.palette.DesignColors
import com.vk.stat.sak.scheme.SchemeStatSak
import com.vk.superapp.api.states.VkAuthState
import com.vk.superapp.ext.withDefaultStyle

class EsiaAlreadyBoundModal(
    private val authState: VkAuthState,
    private val activity: Activity
) : BaseView(activity) {

    /**
     * One presenter per modal instance, so it is reused across repeated show calls on the same
     * object.
     */
    private val presenter = EsiaAlreadyBoundPresenter()

    fun show() {
        val icon = activity.getTintedDrawable(AuthIcons.alreadyBoundIcon, DesignColors.iconTint)
        val headerImage = activity.getTintedDrawable(AuthIcons.closeIcon, DesignColors.closeIconTint)
        val eventDelegate = EventDelegate(SchemeStatSak.EventScreen.ALERT_AUTH_PHONE, needLogging = false)

        // Attached before the sheet appears, so a presenter callback triggered by either button
        // already has a view.
        presenter.attachView(this)

        var modal: ModalBottomSheet? = null
        modal = ModalBottomSheet.Builder(activity, eventDelegate)
            .withDefaultStyle()
            .setIcon(icon)
            .setEndIcon(headerImage)
            .setOnEndIconClick { modal?.dismiss() }
            .setTitleRes(AuthStrings.esiaAlreadyBoundTitle)
            .setCentered()
            .setMessage(activity.getString(AuthStrings.esiaAlreadyBoundMessage))
            .setPositiveButton(AuthStrings.esiaAlreadyBoundPositiveButton) {
                // Passes true for the positive choice, while the negative button below passes
                // false with the same state.
                presenter.continueAuth(authState, true)
            }.setNegativeButton(AuthStrings.esiaAlreadyBoundNegativeButton) {
                presenter.continueAuth(authState, false)
            }.show(TAG)
    }

    companion object {
        private const val TAG = "EsiaAlreadyBoundModal"
    }
}
