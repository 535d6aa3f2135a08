package com.vk.auth.validation.internal

import com.vk.auth.ValidatePhoneHelper
import com.vk.auth.commonerror.handler.CommonErrorHandler
import com.vk.auth.commonerror.utils.subscribeObservableWithCommonError
import com.vk.auth.commonerror.utils.subscribeSingleWithCommonError
import com.vk.auth.internal.AuthLibBridge
import com.vk.auth.main.AuthLib
import com.vk.auth.utils.ErrorHelper
import com.vk.auth.validation.PhoneValidationRouter
import com.vk.auth.validation.VkChangePhoneRouterInfo
import com.vk.auth.validation.VkPhoneValidationCompleteResult
import com.vk.auth.validation.VkPhoneValidationErrorReason
import com.vk.auth.validation.VkValidatePhoneInfo
import com.vk.auth.validation.VkValidateRouterInfo
import com.vk.auth.validation.internal.PhoneValidationContract.SkipBehaviour
import com.vk.auth.validation.internal.PhoneValidationContract.ValidationDialogMetaInfo
import com.vk.core.extensions.addTo
import com.vk.superapp.bridges.LogoutReason
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.core.utils.VKCLogger
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * Drives the phone validation dialog. Outcomes that do not finish validation reach
 * validationErrorListener with a reason. Every request is added to the given disposables, so
 * clearing them cancels pending work.
 */
internal class PhoneValidationPresenter(
    private val router: PhoneValidationRouter,
    private val disposables: CompositeDisposable,
    private val validationErrorListener: (VkPhoneValidationErrorReason) -> Unit
) : PhoneValidationActions {

    /**
     * Must be set through attachView before any call that touches the view. Until then an
     * UninitializedPropertyAccessException is thrown.
     */
    private lateinit var view: PhoneValidationView

    private val tracker = PhoneValidationTracker()

    private val context = AuthLibBridge.context
    private val authModel = AuthLibBridge.authModel

    /**
     * Lazy, so the view's error context is read on first use after attachView. Building it in the
     * constructor would read the uninitialized view.
     */
    private val errorHandler by lazy {
        CommonErrorHandler.create(view.getErrorContext())
    }

    override fun onAttach() {
        // Every attach counts as the unlink alert being closed.
        tracker.trackUnlinkAlertClosed()
    }

    override fun checkPhoneValidation(isAuth: Boolean, appId: Long?, showLoader: Boolean) {
        var observable = SuperappBridges.auth().phoneValidation().checkPhoneValidation(isAuth, appId)
        if (showLoader) {
            observable = view.bindSingle(observable)
        }
        observable.subscribeSingleWithCommonError(
            errorHandler,
            { response ->
                VKCLogger.debug("Phone validation check $response")
                handleValidateResult(VkValidatePhoneInfo.from(response), showLoader)
            },
            { commonError ->
                val throwable = commonError.throwable
                VKCLogger.errorThrowable(throwable)
                // Without the loader the check runs silently. The error is only logged and
                // reported to the listener as API, never shown.
                if (showLoader) {
                    commonError.handle { handleError(throwable) }
                }
                validationErrorListener(VkPhoneValidationErrorReason.API)
            }
        ).addTo(disposables)
    }

    override fun onContinueClicked(metaInfo: ValidationDialogMetaInfo) {
        // Destructuring is positional, so the second to fifth components land in phone, sid,
        // canSkip and skipBehaviour. Reordering the metadata's properties silently swaps them.
        val (_, phone, sid, canSkip, skipBehaviour) = metaInfo

        skipBehaviour.track()

        // From the dialog the loader is always shown and fromContinue is true, and both reach code
        // confirmation.
        performValidate(phone, sid, true, true, canSkip)
    }

    override fun onChangePhoneClicked(metaInfo: ValidationDialogMetaInfo) {
        router.openChangePhone(VkChangePhoneRouterInfo(metaInfo.phone))
    }

    override fun onUnlinkPhoneClicked(metaInfo: ValidationDialogMetaInfo) {
        skipPhoneValidation(metaInfo.sid, { validationErrorListener(VkPhoneValidationErrorReason.UNLINK) }, this::handleError)
    }

    override fun onSkipRequested(metaInfo: ValidationDialogMetaInfo) {
        skipPhoneValidation(metaInfo.sid, {
            validationErrorListener(VkPhoneValidationErrorReason.LATER)
            tracker.trackRevalidationClosed()
        }, {
            // A failed skip from the revalidation dialog reports API, then shows the message
            // inside that dialog rather than as a generic error.
            validationErrorListener(VkPhoneValidationErrorReason.API)
            handleValidationError(metaInfo, it)
        })
    }

    override fun onSkipBehaviourSelected(metaInfo: ValidationDialogMetaInfo) {
        when (metaInfo.skipBehaviour) {
            SkipBehaviour.LOGOUT -> {
                // Logout runs before tracking and before the listener hears LOGOUT.
                SuperappBridges.session().logout(LogoutReason.PHONE_VALIDATION_DECLINED)
                tracker.trackServiceLogout()
                validationErrorListener(VkPhoneValidationErrorReason.LOGOUT)
            }
            SkipBehaviour.UNLINK -> {
                tracker.trackUnlinkAlertOpened()
                view.showUnlinkAlert(metaInfo)
            }
            SkipBehaviour.NOTHING -> {
                skipPhoneValidation(metaInfo.sid, {
                    tracker.trackRevalidationClosed()
                    validationErrorListener(VkPhoneValidationErrorReason.LATER)
                }, this::handleError)
            }
        }
    }

    private fun performValidate(phone: String, sid: String, showLoader: Boolean, fromContinue: Boolean, canSkip: Boolean) {
        var observable = ValidatePhoneHelper.validatePhone(
            ValidatePhoneHelper.ValidatePhoneParams(sid, isAuth = false, canSkip = canSkip)
        )
        if (showLoader) {
            observable = view.bindObservable(observable)
        }
        observable.subscribeObservableWithCommonError(
            errorHandler,
            { response ->
                ValidatePhoneHelper.openCodeConfirmation(router, response, phone, canSkip, fromContinue)
            },
            { commonError ->
                val throwable = commonError.throwable
                VKCLogger.errorThrowable(throwable)
                validationErrorListener(VkPhoneValidationErrorReason.API)
                handleError(throwable)
            }
        ).addTo(disposables)
    }

    private fun handleValidationError(info: ValidationDialogMetaInfo, e: Throwable) {
        tracker.trackErrorOpened()
        val errorInfo = ErrorHelper.getErrorInfo(context, e, true)
        view.showValidationError(info, errorInfo.message)
    }

    private fun handleError(e: Throwable) {
        tracker.trackErrorOpened()
        view.showError(ErrorHelper.getErrorInfo(context, e, true))
    }

    private fun skipPhoneValidation(
        sid: String,
        onComplete: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        val single = SuperappBridges.auth().phoneValidation().confirmSkip(sid)
        // Skipping always binds the loader, unlike checking and validating, where showLoader
        // decides.
        view.bindSingle(single)
            .subscribe({ onComplete() }, { onError(it) })
            .addTo(disposables)
    }

    override fun handleValidateResult(result: VkValidatePhoneInfo, showLoader: Boolean) {
        when (result) {
            is VkValidatePhoneInfo.Instant -> {
                // Instant resets the tracked flag to false even though result.canSkip still
                // reaches validation. Later tracked events report false.
                tracker.canSkip = false
                performValidate(result.phone, result.sid, showLoader, fromContinue = false, canSkip = result.canSkip)
            }
            is VkValidatePhoneInfo.PhoneRequired -> {
                ValidatePhoneHelper.startValidation(
                    router,
                    VkValidateRouterInfo.EnterPhone(result.sid, false, result.canSkip)
                )
            }
            is VkValidatePhoneInfo.ConfirmPhone -> {
                tracker.canSkip = result.options.canSkip
                tracker.trackRevalidationOpened()
                view.showRevalidation(ValidationDialogMetaInfo.from(result))
            }
            is VkValidatePhoneInfo.Skip -> {
                // A skip result completes through the AuthLib listener, not through
                // validationErrorListener.
                AuthLib.notifyCallbacks {
                    it.onPhoneValidationCompleted(VkPhoneValidationCompleteResult.Skip)
                }
            }
            else -> validationErrorListener(VkPhoneValidationErrorReason.API)
        }
    }

    fun attachView(view: PhoneValidationView) {
        this.view = view
    }
}
