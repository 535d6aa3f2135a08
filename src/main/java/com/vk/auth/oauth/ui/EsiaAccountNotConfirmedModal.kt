/*
 * Shows a bottom sheet saying the external account is not confirmed, and offers help or phone
 * entry. When finishActivity is true, both dismissing the sheet and opening help finish the host
 * activity, so the user leaves the flow. The positive button routes to phone entry through the
 * SignUpRouter instead. The close icon only dismisses the sheet, and that dismissal then triggers
 * the finish through setOnDismiss.
 */
package com.vk.auth.oauth.ui

import android.app.Activity
import com.vk.auth.base.EventDelegate
import com.vk.auth.common.AuthStrings
import com.vk.auth.main.SignUpRouter
import com.vk.core.extensions.getTintedDrawable
import com.vk.core.extensions.toUri
import com.vk.core.icons.sak.generated.AuthIcons
import com.vk.core.ui.bottomsheet.ModalBottomSheet
import com.vk.core.ui.design.palette.DesignColors
import com.vk.stat.sak.scheme.SchemeStatSak
import com.vk.core.ui.bottomsheet.setNeutralButton
import com.vk.core.ui.bottomsheet.setTitleRes
import com.vk.superapp.bridges.superappLinksBridge

class EsiaAccountNotConfirmedModal(private val router: SignUpRouter) {

    fun show(activity: Activity, finishActivity: Boolean) {
        val icon = activity.getTintedDrawable(AuthIcons.notConfirmedIcon, DesignColors.iconTint)
        val closeIcon = activity.getTintedDrawable(AuthIcons.closeIcon, DesignColors.closeIconColor)

        val eventDelegate = EventDelegate(SchemeStatSak.EventScreen.EXTERNAL_INVALID_PROFILE, needLogging = false)

        // Nullable and assigned from the builder so the close-icon lambda can refer to the sheet
        // it belongs to.
        var modal: ModalBottomSheet? = null
        modal = ModalBottomSheet.Builder(activity, eventDelegate)
            .setDefaultStyle()
            .setIcon(icon)
            .setEndIcon(closeIcon)
            .setOnEndIconClick { modal?.dismiss() }
            .setTitleRes(AuthStrings.esiaNotConfirmedTitle)
            .setCentered()
            .setOnDismiss { if (finishActivity) activity.finish() }
            .setMessage(activity.getString(AuthStrings.esiaNotConfirmedMessage))
            .setNeutralButton(AuthStrings.esiaNotConfirmedHelpButton) { _ ->
                superappLinksBridge().openUrl(activity, "https://www.gosuslugi.ru/help/faq/login/2".toUri())
                // Help opens outside this screen, so the flow is closed here only when the caller
                // asked for it.
                if (finishActivity) activity.finish()
            }.setPositiveButton(AuthStrings.esiaNotConfirmedPositiveButton) {
                router.openEnterPhone()
            }.show(TAG)
    }

    companion object {
        private const val TAG = "EsiaAccountNotConfirmed"
    }
}
