/*
 * Turns authentication outcome callbacks into UI work: it shows error text on the current view,
 * opens router screens, or hands the case to validation and sign-up helpers. The view, router and
 * sign-up strategy are read from provider lambdas on every call, so each callback uses whatever
 * they return at that moment. When the view provider returns null, messages are dropped. Most
 * error callbacks put their display work inside error.handle. onAuthStateError forwards to
 * onAuthError, so both share one message rule.
 */
package com.vk.auth.base

import android.content.Context
import androidx.annotation.StringRes
import com.vk.auth.api.models.AuthResult
import com.vk.auth.common.AuthStrings
import com.vk.auth.handlers.NeedValidationHandler
import com.vk.auth.handlers.PhoneValidationRequiredHandler
import com.vk.auth.internal.AuthLibBridge
import com.vk.auth.main.AuthActionsDelegate
import com.vk.auth.main.AuthLib
import com.vk.auth.main.AuthRouter
import com.vk.auth.main.SignUpStrategy
import com.vk.auth.main.VkAuthMetaInfo
import com.vk.auth.oauth.OAuthErrorRouter
import com.vk.auth.restore.RestoreReason
import com.vk.auth.screendata.VkEmailRequiredData
import com.vk.auth.signup.VkAdditionalSignUpData
import com.vk.auth.validation.VkValidatePhoneInfo
import com.vk.auth.validation.internal.PhoneValidationContract
import com.vk.superapp.api.dto.auth.VkAuthCredentials
import com.vk.superapp.api.exceptions.AuthException
import com.vk.superapp.api.states.VkAuthState
import com.vk.superapp.core.api.models.AuthAnswer
import com.vk.superapp.core.api.models.BanInfo
import com.vk.superapp.core.errors.CommonError

open class BaseAuthObserver(
    context: Context,
    private val authViewProvider: () -> AuthView?,
    private val signUpStrategyProvider: () -> SignUpStrategy,
    private val authActionsDelegate: AuthActionsDelegate,
    private val authRouterProvider: () -> AuthRouter,
    private val authMetaInfo: VkAuthMetaInfo,
    private val oAuthErrorRouter: OAuthErrorRouter,
    private val disposables: io.reactivex.rxjava3.disposables.CompositeDisposable
) : AuthObserver() {

    /**
     * Fallback and fixed messages are resolved through the application context, not the context
     * passed in.
     */
    private val appContext = context.applicationContext

    /**
     * Built once per observer, but its error callback reads the view provider at call time.
     */
    private val needValidationHandler: NeedValidationHandler = NeedValidationHandler(
        context,
        authMetaInfo,
        {
            authViewProvider()?.showErrorInfo(it)
        }
    )

    /**
     * Open hook. onAuthError sends the two OTP error codes through it, so subclasses can change
     * how those are shown.
     */
    protected open fun showError(errorMsg: String){
        authViewProvider()?.showError(errorMsg)
    }

    override fun onAccessToken(accessToken: String, credentials: VkAuthCredentials?) {
        authRouterProvider.invoke().authWithAccessToken(accessToken, credentials)
    }

    override fun onAuthFailed(authAnswer: AuthAnswer) {
        // A blank server message, such as only spaces, is replaced by the default text.
        val message = authAnswer.errorMessage.takeIf { it.isNotBlank() }
            ?: resolveString(this, AuthStrings.defaultErrorMessage)
        authViewProvider()?.showError(message)
    }

    override fun onOAuthError(error: AuthException.OAuthSpecificException) {
        oAuthErrorRouter.route(error)
    }

    override fun onEmailSignUpRequired(exception: AuthException.EmailSignUpRequiredException) {
        authRouterProvider.invoke().showEmailSignUp(VkEmailRequiredData.create(exception, AuthLibBridge.getAuthStorage().getCurrentUser(), authMetaInfo))
    }

    override fun onPhoneValidationRequired(exception: AuthException.PhoneValidationRequiredException) {
        // Validation results are passed back into the auth flow through runAuth
        PhoneValidationRequiredHandler(
            authRouterProvider().getActivity(),
            authActionsDelegate::runAuth
        ).handle(
            exception,
            authMetaInfo,
            {}
        )
        // This runs after the handler above, so both paths start for the same exception.
        val validatePhoneInfo = VkValidatePhoneInfo.fromException(exception)
        // A ConfirmPhone case gets the router's dialog. Every other kind goes to the phone
        // validation manager with both flags set to true.
        if (validatePhoneInfo is VkValidatePhoneInfo.ConfirmPhone) {
            authRouterProvider().showValidationDialog(
                PhoneValidationContract.ValidationDialogMetaInfo.from(validatePhoneInfo)
            )
        } else {
            AuthLibBridge.phoneValidationManager.verifyUserPhone(
                authRouterProvider().getActivity(),
                validatePhoneInfo,
                true,
                true
            )
        }
    }

    override fun onAuthSuccess(authResult: AuthResult) {
        // The base handling runs first, and then AuthLib receives the same result.
        super.onAuthSuccess(authResult)
        AuthLib.handleAuthResult(authResult)
    }

    override fun onNeedValidation(answer: AuthAnswer, authState: VkAuthState) {
        needValidationHandler.handleValidationAnswer(
            answer,
            authState,
            disposables
        )
    }

    override fun onCommonErrorWithMessage(message: String?, error: CommonError) {
        error.handle {
            // Falls back to the generic message when there is no text or no view to show it
            message?.let { authViewProvider()?.showError(it) }
                ?: authViewProvider()?.showErrorMessage(resolveString(this, AuthStrings.fallbackErrorMessage))
        }
    }

    override fun onNetworkError(e: Throwable, error: CommonError) {
        error.handle {
            authViewProvider()?.showErrorMessage(resolveString(this, AuthStrings.networkErrorMessage))
        }
    }

    override fun onAuthErrorMessage(answer: AuthAnswer, error: CommonError) {
        error.handle {
            val msg = answer.errorMessage
            // This checks isEmpty, not isBlank, so text made only of spaces is shown as it is,
            // unlike in onAuthFailed.
            if (msg.isEmpty()) {
                authViewProvider()?.showError(resolveString(this, AuthStrings.emptyAnswerMessage))
            } else {
                authViewProvider()?.showError(msg)
            }
        }
    }

    override fun onUnknownAuthError(authAnswer: AuthAnswer, error: CommonError) {
        // The user source gets the answer's user outside error.handle, so this happens whatever
        // the block does. Nothing is called when authUserSource is null.
        AuthLibBridge.authUserSource?.handleUserSource(appContext, authAnswer.user)
        error.handle {
            authViewProvider()?.showError(resolveString(this, AuthStrings.unknownAuthErrorMessage))
        }
    }

    override fun onAuthStateError(authState: VkAuthState, answer: AuthAnswer, error: CommonError) {
        onAuthError(authState, answer, error)
    }

    override fun onAuthError(authState: VkAuthState, answer: AuthAnswer, error: CommonError) {
        val errorCode = answer.errorCode
        val errorMsg = answer.errorMessage
        // The first matching branch wins. Code "wrong_otp" with message "bad" gives the OTP text,
        // and code "x" with a blank message gives the common text.
        val message = when {
            errorCode == "wrong_otp" || errorCode == "otp_format_is_incorrect" -> {
                appContext.getString(AuthStrings.wrongOtpMessage)
            }
            errorMsg.isNotBlank() -> {
                errorMsg
            }
            else -> appContext.getString(AuthStrings.commonErrorMessage)
        }
        error.handle {
            // Only the OTP codes go through the overridable showError. All other codes go straight
            // to the view.
            when (answer.errorCode) {
                "wrong_otp", "otp_format_is_incorrect" -> showError(message)
                else -> authViewProvider()?.showError(message)
            }
        }
    }

    override fun onCancelByOwner(authAnswer: AuthAnswer) {
        val reason = RestoreReason.CancelByOwner(authAnswer.sid, authAnswer.login)
        authRouterProvider.invoke().showCancelByOwner(reason)
    }

    override fun onBanned(banInfo: BanInfo) {
        authRouterProvider.invoke().showBanned(banInfo)
    }

    override fun onAdditionalSignUp(info: VkAdditionalSignUpData) {
        // The strategy is fetched fresh for each additional sign-up.
        val signUpStrategy = signUpStrategyProvider.invoke()
        signUpStrategy.signUp(info, authActionsDelegate)
    }

    companion object {
        /**
         * It takes the observer as a parameter because companion members cannot reach the
         * instance's appContext directly.
         */
        private fun resolveString(observer: BaseAuthObserver, @StringRes resId: Int): String {
            return observer.appContext.getString(resId)
        }
    }
}
