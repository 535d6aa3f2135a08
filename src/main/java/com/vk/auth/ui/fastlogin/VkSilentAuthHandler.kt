/*
 * Runs a silent sign-in for a SilentAuthInfo and reports each outcome to a
 * VkSilentAuthHandlerCallback. startSilentAuth either hands the work to an external auth delegate
 * or subscribes to the silent-auth observable in performAuth, tying the subscription to a
 * CompositeDisposable that the caller can dispose to cancel. Failures go to handleAuthError, which
 * picks network, API, token-extension or generic reporting and then decides whether to call
 * onComplete. The companion entry points start a new attempt for a given handler and disposable.
 */
package com.vk.auth.ui.fastlogin

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.vk.auth.AuthHelper
import com.vk.auth.api.models.AuthResult
import com.vk.auth.client.ClientStrings
import com.vk.auth.commonerror.handler.CommonErrorHandler
import com.vk.auth.commonerror.handler.DefaultCommonErrorHandler
import com.vk.auth.commonerror.utils.subscribeObservableWithCommonError
import com.vk.auth.external.ExternalAuthView
import com.vk.auth.external.VkExternalAuthDelegate
import com.vk.auth.external.VkExternalServiceAuthMethod
import com.vk.auth.handlers.AuthErrorHandler
import com.vk.auth.main.AuthLib
import com.vk.auth.main.VkAuthMetaInfo
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.main.VkExtendTokenManager
import com.vk.auth.utils.ErrorHelper
import com.vk.core.extensions.addTo
import com.vk.silentauth.SilentAuthInfo
import com.vk.superapp.api.analytics.RegistrationStatParamsFactory
import com.vk.superapp.api.exceptions.AuthException
import com.vk.superapp.api.states.VkAuthState
import com.vk.superapp.core.errors.CommonError
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import java.io.IOException

internal class VkSilentAuthHandler(
        private val activity: FragmentActivity,
        private val callback: VkSilentAuthHandlerCallback
) {

    /**
     * Created from the activity at construction and passed to every subscription that performAuth
     * makes.
     */
    private val commonErrorHandler: CommonErrorHandler = DefaultCommonErrorHandler.create(activity)

    /**
     * Every hook has a default, but the ones whose default body throws must be overridden by any
     * subclass whose flow reaches them.
     */
    open class VkSilentAuthHandlerCallback {
        open fun onLoadingStarted() {}
        open fun onCancel() {}
        open fun onAuthSuccess(authResult: AuthResult) {}
        open fun wrapObservable(context: Context, observable: Observable<AuthResult>): Observable<AuthResult>? = null
        open fun onAuthError(error: Throwable, message: String, commonError: CommonError): Unit = throw NullPointerException()
        open fun onApiError(message: String, commonError: CommonError, code: Int): Unit = throw NullPointerException()
        open fun onNetworkError(error: IOException, message: String, commonError: CommonError): Unit = throw NullPointerException()
        open fun onComplete(): Unit = throw NullPointerException()
        open fun onAuthFinished() {}
    }

    /**
     * Built only when the first error reaches the generic error-handler branch.
     */
    private val lazyHandler = lazy {
        AuthErrorHandler(
                activity,
                AuthErrorDefaults
        )
    }

    /**
     * In the in-process branch, the returned disposable owns the subscription, so disposing it
     * ends the request.
     */
    fun startSilentAuth(silentAuthInfo: SilentAuthInfo, authMetaInfo: VkAuthMetaInfo): Disposable {
        return if (VkClientAuthLib.externalServiceAuthMethod == VkExternalServiceAuthMethod.NONE) {
            // Stat params are set before the request and cleared again only on success.
            CompositeDisposable().also { authDisposable ->
                RegistrationStatParamsFactory.setSilentAuthParams(silentAuthInfo.statParams)
                performAuth(
                        silentAuthInfo = silentAuthInfo,
                        observable = AuthHelper.silentAuth(activity, VkAuthState.create(), silentAuthInfo, authMetaInfo),
                        authMetaInfo = authMetaInfo,
                        authDisposable = authDisposable
                )
            }
        } else {
            // For any other method, the external delegate runs the sign-in and its disposable is
            // returned; this handler's callback is not passed to it.
            VkExternalAuthDelegate(ExternalAuthView(activity)).authenticate(silentAuthInfo)
        }
    }

    private fun performAuth(silentAuthInfo: SilentAuthInfo, observable: Observable<AuthResult>, authMetaInfo: VkAuthMetaInfo, authDisposable: CompositeDisposable) {
        // A disposed container means the caller has cancelled, so a later attempt through the
        // companion entry points only reports onAuthFinished and does not subscribe.
        if (authDisposable.isDisposed) {
            callback.onAuthFinished()
            return
        }
        // A non-null wrapper replaces the default chain entirely, so onLoadingStarted and the
        // onCancel hook on dispose are attached only when wrapObservable returns null.
        val finalObservable = callback.wrapObservable(activity, observable)
                ?: observable
                        .doOnSubscribe { callback.onLoadingStarted() }
                        .doOnDispose { onDismiss(this) }
        // addTo registers the subscription in authDisposable, so disposing that container ends it
        // and, on the default chain, triggers onDismiss.
        finalObservable
                .subscribeObservableWithCommonError(
                        commonErrorHandler,
                        { authResult ->
                            AuthLib.handleAuthResult(authResult)
                            callback.onAuthSuccess(authResult)
                            // Clears the stat params set in startSilentAuth once sign-in has
                            // succeeded.
                            RegistrationStatParamsFactory.setSilentAuthParams(null)
                        },
                        { handleAuthError(silentAuthInfo, it, authMetaInfo, authDisposable) }
                )
                .addTo(authDisposable)
    }

    private fun handleAuthError(silentAuthInfo: SilentAuthInfo, commonError: CommonError, authMetaInfo: VkAuthMetaInfo, authDisposable: CompositeDisposable) {
        val error = commonError.throwable
        // Built up front, although only the generic error-handler branch uses it.
        val retryCallback = AuthRetryCallback(this, silentAuthInfo, authMetaInfo, authDisposable)
        // Marks the ExchangeSilentTokenException branch so that the completion check below reads
        // shouldComplete instead of testing the user state.
        var isException = false
        when {
            error is AuthException.ExchangeSilentTokenException -> {
                isException = true
                // An IOException cause is reported as a network error with a fixed string; any
                // other cause becomes an API error that uses the exception's message, or a generic
                // string when it has none, plus its code.
                when (val cause = error.cause) {
                    is IOException -> callback.onNetworkError(cause, activity.getString(ClientStrings.vkAuthLoadNetworkError), commonError)
                    else -> {
                        val message = error.message ?: activity.getString(ClientStrings.vkAuthError)
                        callback.onApiError(message, commonError, error.code)
                    }
                }
                callback.onAuthFinished()
            }
            // Token extension continues through PartialTokenCallback, so the error shows nothing and
            // nothing is reported from here.
            error is AuthException.PartialTokenException -> commonError.handle {
                VkExtendTokenManager.extendToken(
                        activity,
                        silentAuthInfo,
                        PartialTokenCallback(this, silentAuthInfo, authMetaInfo, authDisposable)
                )
            }
            // handleAuthError() only runs when the error is not PasswordValidationRequiredException. When
            // it returns true, its dismiss and retry callbacks take over reporting.
            error is AuthException.PasswordValidationRequiredException
                    || lazyHandler.value.handleAuthError(error, authMetaInfo, DismissCallback(this), retryCallback) -> {
                // Nothing else to report here
            }
            else -> {
                // Here onAuthFinished comes before onAuthError, while in the exchange branch it
                // follows the report.
                callback.onAuthFinished()
                callback.onAuthError(error, ErrorHelper.getErrorInfo(activity, error, true).message, commonError)
            }
        }
        // Worked cases: an ExchangeSilentTokenException completes only when shouldComplete is
        // true; a BannedUserException or DeactivatedUserException never completes; any other
        // error, including the token-extension and password branches, calls onComplete after its
        // branch.
        if (if (isException) (error as AuthException.ExchangeSilentTokenException).shouldComplete
                else error !is AuthException.DeactivatedUserException && error !is AuthException.BannedUserException) {
            callback.onComplete()
        }
    }

    /**
     * Uses the given handler's callback; the doOnDispose hook in performAuth passes this instance.
     */
    internal fun onDismiss(handler: VkSilentAuthHandler) {
        handler.callback.onCancel()
    }

    companion object {
        @JvmStatic
        fun subscribeAuth(handler: VkSilentAuthHandler, silentAuthInfo: SilentAuthInfo, observable: Observable<AuthResult>, authMetaInfo: VkAuthMetaInfo, authDisposable: CompositeDisposable) {
            handler.performAuth(silentAuthInfo, observable, authMetaInfo, authDisposable)
        }

        @JvmStatic
        fun startAuth(handler: VkSilentAuthHandler, silentAuthInfo: SilentAuthInfo, authMetaInfo: VkAuthMetaInfo, authDisposable: CompositeDisposable) {
            // Builds a fresh silent-auth request with a newly created VkAuthState for each
            // attempt.
            handler.performAuth(silentAuthInfo, AuthHelper.silentAuth(handler.activity, VkAuthState.create(), silentAuthInfo, authMetaInfo), authMetaInfo, authDisposable)
        }
    }
}
