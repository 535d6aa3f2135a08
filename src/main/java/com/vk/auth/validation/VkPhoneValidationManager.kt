/*
 * Runs one phone-validation flow on a FragmentActivity and returns a Disposable that owns it. Both
 * public entry points go through startVerification, which builds the router, presenter and view,
 * routes the view's bottom sheets into the disposable, and then starts either the popup or the
 * verify request. The disposable registers an AuthLib listener when it is built. Results and
 * errors arriving there decide whether to close everything at once or first show a success or
 * unbind sheet. Its state only moves forward from active to disposing to disposed, and dispose
 * cancels the presenter's subscriptions, dismisses tracked sheets and unregisters the listener.
 */
package com.vk.auth.validation

import android.app.Activity
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.vk.auth.common.AuthAttrs
import com.vk.auth.common.AuthStrings
import com.vk.auth.internal.AuthLibBridge
import com.vk.auth.main.AuthCallback
import com.vk.auth.main.AuthLib
import com.vk.auth.validation.internal.PhoneValidationContract
import com.vk.auth.validation.internal.PhoneValidationPresenter
import com.vk.auth.validation.internal.PhoneValidationTracker
import com.vk.auth.validation.internal.PhoneValidationView
import com.vk.core.extensions.getTintedDrawable
import com.vk.core.icons.sak.generated.AuthIcons
import com.vk.core.ui.bottomsheet.ModalBottomSheet
import com.vk.core.ui.design.palette.DesignColors
import com.vk.registration.funnels.RegistrationFunnelsTracker
import com.vk.superapp.core.utils.VKCLogger
import com.vk.superapp.ext.withSuperappStyle
import com.vk.superapp.utils.styledContext
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.WeakHashMap

/**
 * Класс предназначен для управления процессом валидации
 * номера телефона.
 */
public class VkPhoneValidationManager {

    /**
     * Метод для валидации номера телефона
     *
     * @param activity Активность на которой переключается контент
     * отображаемый после валидации
     * @param info информация, необходимая для построения интерфейса валидации.
     * @param notifyUserAboutProgress `true`, если нужно показывать
     * всплывающее уведомление во время процесса отправки запроса верификации (показывает всплывающее
     * уведомление, что процесс обработки запроса еще не завершен)
     * @param notifyUserAboutSuccess `true`, если нужно показывать всплывающее уведомление об успешной
     * валидации
     *
     * @return [Disposable] позволяет отменить процесс валидации или ничего не делать,
     * если нужно дождаться завершения валидации.
     */
    public fun verifyUserPhone(
        activity: FragmentActivity,
        info: VkValidatePhoneInfo,
        notifyUserAboutProgress: Boolean,
        notifyUserAboutSuccess: Boolean = notifyUserAboutProgress,
        verifyMessage: CharSequence = activity.getString(AuthStrings.confirmationSubtitle),
        onValidationFinished: () -> Unit = {}
    ): Disposable {
        VKCLogger.debug("[PhoneValidationManager] verifyUserPhone, info=$info")

        // Skip notification keeps its default of false here. The presenter shows the popup built
        // from info. onValidationFinished is forwarded, so it runs on completion, on unbind and on
        // errors other than API.
        return startVerification(activity, verifyMessage, notifyUserAboutSuccess, doOnStart = { it.showPopup(info, notifyUserAboutProgress) }, onValidationFinished = onValidationFinished)
    }

    /**
     * Метод для валидации номера телефона
     *
     * @param activity Активность на которой переключается контент
     * отображаемый после валидации
     * @param isAuth true если вы находитесь на экране авторизации
     * @param notifyUserAboutProgress true если вы хотите, чтобы всплывал попап с сообщением о том, что
     * идет обработка запроса на верификацию
     * @param notifyUserAboutSuccess true если вы хотите, чтобы всплывал попап с сообщением об успехе
     * @param notifyUserAboutSkip true если вы хотите, чтобы всплывал попап и после пропуска валидации
     * @param appId идентификатор приложения, передаваемый в запрос верификации
     *
     * @return Disposable отдается в случае, если вы хотите следить за состоянием запроса
     * (возможно вы хотите дождаться его завершения)
     */
    public fun verifyUserPhone(
        activity: FragmentActivity,
        isAuth: Boolean,
        notifyUserAboutProgress: Boolean,
        notifyUserAboutSuccess: Boolean = notifyUserAboutProgress,
        notifyUserAboutSkip: Boolean = false,
        verifyMessage: CharSequence = activity.getString(AuthStrings.confirmationSubtitle),
        appId: Long? = null
    ): Disposable {
        VKCLogger.debug(
            "[PhoneValidationManager] verifyUserPhone, isAuth=$isAuth"
        )
        // No finish callback is passed, so it stays the empty default. The presenter starts the
        // verification request with isAuth, appId and the progress flag.
        return startVerification(activity, verifyMessage, notifyUserAboutSuccess, notifyUserAboutSkip, { it.verify(isAuth, appId, notifyUserAboutProgress) })
    }

    private fun startVerification(
        activity: FragmentActivity,
        verifyMessage: CharSequence,
        notifyUserAboutSuccess: Boolean,
        notifyUserAboutSkip: Boolean = false,
        doOnStart: (PhoneValidationContract) -> Unit,
        onValidationFinished: () -> Unit = {}
    ): Disposable {
        // While a registration funnel is both active and started, no UI is built and an
        // already-disposed Disposable is returned.
        if (RegistrationFunnelsTracker.isFunnelActive() && RegistrationFunnelsTracker.isFunnelStarted()) return Disposable.disposed()

        // Created before the presenter because its init registers the AuthLib listener. The
        // presenter's error callback below reports through AuthLib.notifyCallbacks, so those
        // errors reach this listener's onPhoneValidationError.
        val disposable = VkPhoneValidationDisposableImpl(WeakReference(activity), notifyUserAboutSuccess, notifyUserAboutSkip, onValidationFinished)
        val router = AuthLibBridge.phoneValidationFactory.invoke(activity)
        // The presenter receives the disposable's CompositeDisposable, so anything it adds there
        // is cancelled by dispose().
        val presenter = PhoneValidationPresenter(router, disposable.getDisposables(), { reason -> AuthLib.notifyCallbacks { it.onPhoneValidationError(reason) } })
        // The view gets the sheet configurator, so every sheet it shows goes through showDialog
        // and is tracked for hide().
        val view = PhoneValidationView(activity, presenter, verifyMessage, disposable.getSheetConfigurator())
        presenter.attachView(view)

        // Runs only after attachView, so the presenter already has its view when the popup or
        // request starts.
        doOnStart(presenter)

        return disposable
    }

    companion object

    /**
     * Ties one validation run to its sheets and listener. The activity is held weakly, so
     * follow-up sheets are skipped if it has been collected.
     */
    private class VkPhoneValidationDisposableImpl(
        private val activity: WeakReference<Activity>,
        private val notifyUserAboutSuccess: Boolean,
        private val notifyUserAboutSkip: Boolean,
        private val onValidationFinished: () -> Unit
    ) : Disposable {
        // 0 - активен, 1 - освобождается, 2 - освобожден
        private var state = 0

        private val close = CompositeDisposable()
        private val sheetConfigurator: (ModalBottomSheet.Builder, String) -> Unit = { builder, tag -> showDialog(builder, tag) }

        /**
         * Registered in init and removed only in dispose(). It turns results and errors into
         * either closing the flow or showing a follow-up sheet.
         */
        private val listener = object : AuthCallback {
            override fun onPhoneValidationCompleted(result: VkPhoneValidationCompleteResult) {
                // Example: Skip with notifyUserAboutSkip false makes both flags false, so the else
                // branch disposes at once. A success with notifyUserAboutSuccess true instead
                // hides current sheets and later shows the confirmation sheet.
                val skip = result == VkPhoneValidationCompleteResult.Skip

                val notifyOnSkip = skip && notifyUserAboutSkip
                val notifyOnSuccess = !skip && notifyUserAboutSuccess

                // When a follow-up sheet is shown, nothing is disposed here. The listener stays
                // registered until that sheet is closed in any way, which calls dispose().
                if (notifyOnSkip || notifyOnSuccess) {
                    hide()

                    // The follow-up sheet is built on the main thread 64 ms after hide() asked the
                    // current sheets to dismiss.
                    Handler(Looper.getMainLooper()).postDelayed({
                        PhoneValidationTracker.trackPhoneRevalidationClosed()
                        buildConfirmationSheet()
                    }, 64L)
                } else {
                    dispose()
                }

                // Called in both branches right away, before any delayed sheet appears.
                onValidationFinished()
            }

            override fun onPhoneValidationError(reason: VkPhoneValidationErrorReason) {
                when (reason) {
                    // Hides current sheets, then shows the unbind sheet after the same 64 ms
                    // delay. This run is ended later by that sheet's close icon or action button.
                    VkPhoneValidationErrorReason.UNLINK -> {
                        hide()

                        Handler(Looper.getMainLooper()).postDelayed({
                            PhoneValidationTracker.trackUnlinkAlertEvent()
                            buildUnbindSuccessSheet()
                        }, 64L)

                        onValidationFinished()
                    }
                    // Only dismisses tracked sheets: the disposable stays active, the listener
                    // stays registered and onValidationFinished is not called.
                    VkPhoneValidationErrorReason.API -> {
                        hide()
                    }
                    else -> {
                        // Any other reason ends the run immediately, then notifies the caller.
                        dispose()

                        onValidationFinished()
                    }
                }
            }
        }

        init {
            AuthLib.addListener(listener)
        }

        /**
         * Weak keys let a sheet that is no longer referenced elsewhere drop out of the set. It
         * starts with capacity 2.
         */
        private val dialogs: MutableSet<ModalBottomSheet> =
            Collections.newSetFromMap(WeakHashMap(2))

        private fun hide() {
            // runCatching keeps one failing dismiss from stopping the rest, and the set is cleared
            // afterwards either way.
            dialogs.forEach {
                runCatching { it.dismissAllowingStateLoss() }
            }
            dialogs.clear()
        }

        private fun showDialog(builder: ModalBottomSheet.Builder, tag: String) {
            // The dismiss listener captures sheet before show() assigns it. If the listener fires
            // while it is still null, onDialogDismissed ignores the call.
            var sheet: ModalBottomSheet? = null
            builder.setOnDismissListener { onDialogDismissed(sheet, it) }
            sheet = builder.show(tag)
            dialogs += sheet
        }

        private fun onDialogDismissed(dialog: ModalBottomSheet?, dialogInterface: DialogInterface?) {
            // In state 1, dispose() is already dismissing sheets through hide(). This callback
            // then does nothing, leaving the set for hide() to clear.
            if (dialog != null && state != 1) {
                dialogs -= dialog
                // Only closing the confirmation sheet ends the run here. The unbind sheet calls
                // dispose() from its own close icon and button.
                if (state == 0 && dialog.tag == "successConfirmation") {
                    dispose()
                }
            }
        }

        private fun buildUnbindSuccessSheet() {
            // Shows nothing if the activity was collected. styledContext supplies the themed
            // context used to tint both icons.
            val activity = this.activity.get() ?: return
            val context = styledContext(activity)

            val headerIcon =
                context.getTintedDrawable(
                    AuthIcons.unbindIcon,
                    DesignColors.unbindIconColor
                )
            val button = context.getTintedDrawable(
                AuthIcons.closeIcon,
                DesignColors.closeIconColor
            )

            showDialog(
                ModalBottomSheet.Builder(activity).withSuperappStyle().setDefaultStyle()
                    .setIcon(headerIcon).setIconVisible(true)
                    .setEndIcon(button)
                    .setOnEndIconClick {
                        dispose()
                    }.setTitle(AuthStrings.unbindSuccessTitle)
                    .setMessage(AuthStrings.unbindSuccessMessage)
                    .setActionButton(AuthStrings.unbindSuccessButton, {
                        dispose()
                    }, AuthAttrs.unbindButtonAttr),
                "successUnbind"
            )
        }

        private fun buildConfirmationSheet() {
            // Same pattern as the unbind sheet, but with tag successConfirmation, which
            // onDialogDismissed checks.
            val activity = this.activity.get() ?: return
            val context = styledContext(activity)

            val headerIcon =
                context.getTintedDrawable(
                    AuthIcons.confirmationIcon,
                    DesignColors.confirmationIconColor
                )
            val button = context.getTintedDrawable(
                AuthIcons.closeIcon,
                DesignColors.closeIconColor
            )

            showDialog(
                ModalBottomSheet.Builder(activity).withSuperappStyle().setDefaultStyle()
                    .setIcon(headerIcon).setIconVisible(true)
                    .setEndIcon(button)
                    .setOnEndIconClick {
                        dispose()
                    }.setTitle(AuthStrings.confirmationSuccessTitle)
                    .setMessage(AuthStrings.confirmationSuccessMessage)
                    .setPositiveButton(AuthStrings.confirmationSuccessButton) {
                        dispose()
                    },
                "successConfirmation"
            )
        }

        /**
         * True only once dispose() has finished; during state 1 it still returns false.
         */
        @Synchronized
        override fun isDisposed(): Boolean = state == 2

        fun getSheetConfigurator() = sheetConfigurator

        /**
         * Handed to the presenter in startVerification and disposed first in dispose().
         */
        fun getDisposables(): CompositeDisposable = close

        @Synchronized
        override fun dispose() {
            // Makes dispose idempotent: a second call returns at once, as does a call made from a
            // sheet callback while state is 1.
            if (state != 0) return

            state = 1

            // Cancels presenter work, dismisses tracked sheets, then unregisters the listener.
            // finally sets state 2 even if one of these steps throws.
            try {
                close.dispose()
                hide()
                AuthLib.removeListener(listener)
            } finally {
                state = 2
            }
        }
    }
}
