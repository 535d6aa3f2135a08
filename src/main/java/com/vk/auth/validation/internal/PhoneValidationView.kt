/*
 * Shows the phone validation's bottom sheets and a progress dialog over one activity, and passes
 * every button press to the presenter. Each show method starts from the shared superapp-styled
 * builder and hands the sheet, with a tag, to the sheet configurator, which displays it. The
 * presenter hears of the view once, when the view is constructed. The presenter can wrap its
 * requests in bindSingle or bindObservable, so a progress dialog covers each request from
 * subscription to its end.
 */
package com.vk.auth.validation.internal

import android.app.ProgressDialog
import android.content.Context
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.vk.auth.common.AuthAttrs
import com.vk.auth.common.AuthStrings
import com.vk.auth.utils.ErrorHelper
import com.vk.auth.validation.internal.PhoneValidationContract.ValidationDialogMetaInfo
import com.vk.core.extensions.getTintedDrawable
import com.vk.core.icons.sak.generated.AuthIcons
import com.vk.core.ui.bottomsheet.ModalBottomSheet
import com.vk.core.ui.design.palette.DesignColors
import com.vk.superapp.ext.withSuperappStyle
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

/**
 * The phone validation's sheets over [activity]; each sheet goes through [sheetConfigurator], which
 * shows it, and its buttons go to [presenter].
 */
@Suppress("DEPRECATION")
internal class PhoneValidationView(
    private val activity: FragmentActivity,
    private val presenter: PhoneValidationActions,
    private val verifyMessage: CharSequence,
    private val sheetConfigurator: (ModalBottomSheet.Builder, String) -> Unit
) {
    /**
     * The progress dialog now on screen, or null; only showProgress replaces it.
     */
    private var progress: ProgressDialog? = null

    init {
        // The presenter learns of the view at construction, before any sheet is shown.
        presenter.onAttach()
    }

    fun getErrorContext(): Context = activity

    /**
     * Shows the progress dialog on subscription and hides it on success, error or disposal alike,
     * because doFinally runs for all three.
     */
    fun <T : Any> bindSingle(single: Single<T>): Single<T> =
        single.doOnSubscribe { showProgress(true) }.doFinally { showProgress(false) }

    fun <T : Any> bindObservable(observable: Observable<T>): Observable<T> =
        observable.doOnSubscribe { showProgress(true) }.doFinally { showProgress(false) }

    /**
     * Posted to the UI thread so it can be called from whatever thread the request's events arrive
     * on. The old dialog is dismissed first, so showProgress(true) followed by showProgress(false)
     * leaves no dialog and a null field.
     */
    private fun showProgress(show: Boolean) = activity.runOnUiThread {
        progress?.dismiss()
        progress = if (show) ProgressDialog.show(activity, null, activity.getString(AuthStrings.phoneValidationProgress), true) else null
    }

    private fun sheet() = ModalBottomSheet.Builder(activity).withSuperappStyle().setDefaultStyle()

    /** Asks whether [metaInfo]'s phone is still the user's. */
    fun showRevalidation(metaInfo: ValidationDialogMetaInfo) {
        // The message is verifyMessage, a line break, then the description, or the phone where the
        // description is null.
        val builder = sheet()
            .setIcon(activity.getTintedDrawable(AuthIcons.confirmationIcon, DesignColors.confirmationIconColor)).setIconVisible(true)
            .setEndIcon(activity.getTintedDrawable(AuthIcons.closeIcon, DesignColors.closeIconColor))
            .setOnEndIconClick { presenter.onSkipBehaviourSelected(metaInfo) }
            .setMessage("$verifyMessage\n${metaInfo.description ?: metaInfo.phone}")
            .setPositiveButton(AuthStrings.phoneValidationContinue) { presenter.onContinueClicked(metaInfo) }
        // A skippable check offers "later", which requests the skip; otherwise the same button
        // offers the phone's change.
        if (metaInfo.canSkip) {
            builder.setActionButton(AuthStrings.phoneValidationLater, { presenter.onSkipRequested(metaInfo) }, DesignColors.accent)
        } else {
            builder.setActionButton(AuthStrings.phoneValidationChange, { presenter.onChangePhoneClicked(metaInfo) }, DesignColors.accent)
        }
        sheetConfigurator(builder, "phoneRevalidation")
    }

    /** Asks whether to unlink [metaInfo]'s phone from the account. */
    fun showUnlinkAlert(metaInfo: ValidationDialogMetaInfo) = sheetConfigurator(
        sheet().setTitle(AuthStrings.phoneValidationUnlinkTitle)
            .setMessage(metaInfo.phone)
            .setPositiveButton(AuthStrings.phoneValidationChange) { presenter.onChangePhoneClicked(metaInfo) }
            .setActionButton(AuthStrings.phoneValidationUnlink, { presenter.onUnlinkPhoneClicked(metaInfo) }, AuthAttrs.unbindButtonAttr),
        "phoneUnlink"
    )

    /** The revalidation dialog again, with [message] of its failure. */
    fun showValidationError(metaInfo: ValidationDialogMetaInfo, message: String) = sheetConfigurator(
        sheet().setMessage(message).setPositiveButton(AuthStrings.phoneValidationContinue) { presenter.onContinueClicked(metaInfo) },
        "phoneValidationError"
    )

    fun showError(errorInfo: ErrorHelper.ErrorInfo) {
        Toast.makeText(activity, errorInfo.message, Toast.LENGTH_LONG).show()
    }
}
