/*
 * Drives a password-entry screen. applyAskPasswordData stores a VkAskPasswordData variant and
 * shows either a user card or a bare password prompt. submitPassword sends the password through a
 * request picked by the data's subtype, and a success either stores a result in resultState or
 * publishes an AuthResultEvent, then finishes the router. finishFlow logs a funnel event chosen
 * from the data subtype and resultState, detaches the auth listener, disposes all subscriptions
 * and publishes resultState on AskPasswordResultBus. applyAskPasswordData has to run before
 * submitPassword or finishFlow, because askPasswordData is lateinit.
 */
package com.vk.auth.ui.password.askpassword

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.fragment.app.FragmentActivity
import com.vk.auth.AuthHelper
import com.vk.auth.api.models.AuthResult
import com.vk.auth.commonerror.delegate.CommonErrorDelegate
import com.vk.auth.commonerror.handler.CommonErrorHandler
import com.vk.auth.commonerror.uierrors.CommonUiError.UiError
import com.vk.auth.commonerror.utils.subscribeObservableWithCommonError
import com.vk.auth.handlers.AuthErrorHandler
import com.vk.auth.handlers.NeedValidationHandler
import com.vk.auth.main.AuthLib
import com.vk.auth.main.AuthScreenListener
import com.vk.auth.main.SilentAuthSource
import com.vk.auth.main.VkAuthMetaInfo
import com.vk.auth.main.VkClientAuthLib
import com.vk.core.extensions.addTo
import com.vk.registration.funnels.RegistrationFunnel
import com.vk.superapp.api.core.SuperappApiCore
import com.vk.superapp.api.exceptions.AuthException
import com.vk.superapp.api.states.VkAuthState
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.core.errors.CommonApiError
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * The context serves two purposes: it is passed to login calls and it is unwrapped to find the
 * hosting Activity. The router is the AskPasswordActivity that this presenter finishes or closes.
 */
class VkAskPasswordPresenter(
    private val context: Context,
    private val view: VkAskPasswordViewContract,
    private val router: AskPasswordActivity
) {

    /**
     * Set only by applyAskPasswordData. Reading it in submitPassword or finishFlow before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var askPasswordData: VkAskPasswordData

    /**
     * Every request subscription is added here, and finishFlow disposes them together. A
     * disposable added after that point is disposed at once by RxJava.
     */
    private val disposables = CompositeDisposable()
    /**
     * Gets events only between startListening, which adds it, and finishFlow, which removes it.
     */
    private val authListener = object : AuthScreenListener {

        override fun onAuth(authResult: AuthResult) {
            // This overwrites resultState, so finishFlow logs the silent funnel variant for
            // partial-token, SAT and email data.
            resultState = AuthResultState(
                authResult.userId,
                authResult.accessToken,
                authResult.secret,
                System.currentTimeMillis()
            )
            router.finish()
        }

    }
    /**
     * Lazy, so the handler is built from view.errorContext on first use rather than at
     * construction.
     */
    private val errorHandler = lazy {
        CommonErrorHandler.create(view.errorContext)
    }

    /**
     * RationaleRequest means no success has been recorded yet. finishFlow publishes whatever state
     * is current, so closing early publishes RationaleRequest.
     */
    private var resultState: VkAskPasswordResultState = RationaleRequest
    /**
     * When true, finishFlow ends by calling router.finish().
     */
    private var shouldFinish = true

    /**
     * If cached account info exists and the partial token equals the current session's access
     * token, the card is shown without a request. Otherwise the account is fetched with the
     * partial token, and a failed fetch falls back to the bare prompt.
     */
    private fun extendPartialToken(data: VkExtendPartialTokenData) {
        val partialToken = data.partialToken
        val accountInfo = VkClientAuthLib.getAccountInfo()
        // Only the fetched branch uses this. The local branch always passes true.
        val fromAppId = data.appId == SuperappApiCore.clientId
        if (accountInfo != null && partialToken == SuperappBridges.auth.getAuthData().accessToken) {
            // The phone number is passed as lastName, here and in every other showUser call.
            view.showUser(
                firstName = accountInfo.fullName,
                lastName = accountInfo.phone,
                avatar = accountInfo.avatar,
                fromAppId = true
            )
        } else {
            SuperappBridges.api.account
                .fetch(partialToken)
                .subscribe({
                    view.showUser(
                        firstName = it.fullName,
                        lastName = it.phone,
                        avatar = it.avatar,
                        fromAppId = fromAppId
                    )
                }, {
                    view.showAskPassword()
                })
                .addTo(disposables)
        }
    }

    /**
     * Loading is shown on subscribe and hidden in doFinally, so it also hides after an error or a
     * dispose.
     */
    private fun extendPartialTokenCall(data: VkExtendPartialTokenData, pass: String) {
        SuperappBridges.api.auth
            .extendPartialToken(data.partialToken, pass, data.extendHash, data.appId)
            .doOnSubscribe { view.showLoading() }
            .doFinally { view.hideLoading() }
            .subscribeObservableWithCommonError(
                handler = errorHandler.value,
                onNext = {
                    RegistrationFunnel.trackPartialExpandSuccess()
                    resultState = PartialTokenResult(
                        it.accessToken, it.secret, System.currentTimeMillis()
                    )
                    router.finish()
                },
                onCommonError = { handleError(it) },
                args = commonErrorDelegate()
            )
            .addTo(disposables)
    }

    private fun extendSilentTokenCall(data: VkExtendSilentTokenData, pass: String) {
        // Both lists come from the same items in the same order, so index i in each describes the
        // same provider.
        val serviceNames = ArrayList(data.silentTokenProviderInfoItems.map { it.serviceName })
        val serviceTokens = ArrayList(data.silentTokenProviderInfoItems.map { it.serviceToken })
        SuperappBridges.api.auth
            .extendSilentToken(data.silentToken, pass, data.silentTokenUuid, serviceNames, serviceTokens)
            .doOnSubscribe { view.showLoading() }
            .doFinally { view.hideLoading() }
            .subscribeObservableWithCommonError(
                handler = errorHandler.value,
                onNext = { extendedSilentToken ->
                    RegistrationFunnel.trackPartialExpandSuccess()
                    resultState = RationaleDialogArgs(extendedSilentToken)
                    router.finish()
                },
                onCommonError = { handleError(it) },
                args = commonErrorDelegate()
            )
            .addTo(disposables)
    }

    /**
     * A success is published on AuthLib and does not set resultState. That state changes here only
     * if authListener receives the result.
     */
    private fun runAuth(authObservable: Observable<AuthResult>) {
        authObservable
            .doOnSubscribe { view.showLoading() }
            .doFinally { view.hideLoading() }
            .subscribeObservableWithCommonError(
                handler = errorHandler.value,
                onNext = { result ->
                    AuthLib.publish(AuthResultEvent(result))
                    router.finish()
                },
                onCommonError = { handleExtendLoginError(it) }
            )
            .addTo(disposables)
    }

    /**
     * The delegate sends UI-level errors to view.showError.
     */
    private fun commonErrorDelegate() = CommonErrorDelegate(showError = { showCommonError(it) })

    private fun showCommonError(error: UiError) {
        view.showError(error.text)
    }

    private fun handleError(error: CommonApiError) {
        // The throwable is wrapped together with this presenter, so the action can call back into
        // it.
        error.handle(HandleErrorAction(error.throwable, this))
    }

    private fun handleExtendLoginError(error: CommonApiError) {
        val t = error.throwable
        val signUpDataHolder = VkClientAuthLib.signUpDataHolder
        // Walk up the context wrappers to reach the hosting FragmentActivity
        var fragmentContext = context
        // Unwrapping stops at the first FragmentActivity or at a context that is not a
        // ContextWrapper. If no FragmentActivity is found, the !! throws NullPointerException
        // before the error type is checked.
        while (fragmentContext !is FragmentActivity && fragmentContext is ContextWrapper) {
            fragmentContext = fragmentContext.baseContext
        }
        val authErrorHandler = AuthErrorHandler(
            (fragmentContext as? FragmentActivity)!!,
            SignUpFlowCallback(this)
        )
        when (t) {
            is AuthException.NeedValidationException -> {
                // Walk up the context wrappers to reach the hosting Activity
                var activityContext = context
                // Same unwrapping, but the loop stops at any Activity.
                while (activityContext !is Activity && activityContext is ContextWrapper) {
                    activityContext = activityContext.baseContext
                }
                val needValidationHandler = NeedValidationHandler(
                    (activityContext as? Activity)!!,
                    signUpDataHolder.authMetaInfo,
                    ValidationResultCallback(this),
                    ValidationCancelCallback(this)
                )
                // The validation answer and auth state come from the exception. Passing
                // disposables means the handler's subscriptions end in finishFlow.
                needValidationHandler.handleValidationAnswer(t.validationAnswer, t.authState, disposables)
            }
            else -> {
                // Returns true when AuthErrorHandler has taken charge of the error, for example by
                // showing its own UI.
                val handle = authErrorHandler.handleAuthError(
                    error = t,
                    authMetaInfo = signUpDataHolder.authMetaInfo,
                    retry = HandleErrorReference.instance,
                    onUserDenied = ErrorDismissReference.instance
                )
                if (handle) {
                    // Marking the error handled stops further default handling. Otherwise it falls
                    // back to the same HandleErrorAction used by the extend calls.
                    error.markHandled()
                } else {
                    error.handle(HandleErrorAction(error.throwable, this))
                }
            }
        }
    }

    fun applyAskPasswordData(askPasswordData: VkAskPasswordData) {
        this.askPasswordData = askPasswordData
        // Partial-token data always goes through extendPartialToken, which may make a network
        // fetch. Every other subtype is decided locally.
        when (askPasswordData) {
            is VkExtendPartialTokenData -> {
                extendPartialToken(askPasswordData)
            }
            else -> {
                when {
                    // Only SAT-login and migration data that carry a non-null user get a card,
                    // always with fromAppId false.
                    askPasswordData is VkAskPasswordSATLoginData && askPasswordData.user != null -> {
                        view.showUser(
                            firstName = askPasswordData.user.fullName,
                            lastName = askPasswordData.user.phone,
                            avatar = askPasswordData.user.avatar,
                            fromAppId = false
                        )
                    }
                    askPasswordData is VkcMigrationPasswordForLoginData && askPasswordData.user != null -> {
                        view.showUser(
                            firstName = askPasswordData.user.fullName,
                            lastName = askPasswordData.user.phone,
                            avatar = askPasswordData.user.avatar,
                            fromAppId = false
                        )
                    }
                    else -> {
                        // Reached by silent-token data, by any other subtype, and by SAT or
                        // migration data whose user is null.
                        view.showAskPassword()
                    }
                }
            }
        }
    }

    fun onBackPressed() {
        router.closeScreen()
    }

    fun startListening() {
        VkClientAuthLib.addListener(authListener)
    }

    fun finishFlow() {
        // The log choice depends on both the data and resultState. For example, partial-token data
        // with PartialTokenResult or AuthResultState logs logSilentExpandPassword. Any pairing
        // that is not listed logs nothing.
        when (askPasswordData) {
            is VkExtendPartialTokenData -> {
                when (resultState) {
                    is RationaleRequest -> RegistrationFunnel.logPartialExpandEnterPassword()
                    is PartialTokenResult,
                    is AuthResultState -> RegistrationFunnel.logSilentExpandPassword()
                }
            }
            is VkExtendSilentTokenData -> {
                when (resultState) {
                    is RationaleRequest -> RegistrationFunnel.logPartialSilentExpandPassword()
                    is RationaleDialogArgs -> RegistrationFunnel.logSilentExpandPassword()
                }
            }
            is VkAskPasswordSATLoginData -> {
                when (resultState) {
                    is RationaleRequest -> RegistrationFunnel.logLkPassword()
                    is AuthResultState -> RegistrationFunnel.logLkPasswordSilent()
                }
            }
            is VkAskPasswordEmailLoginData -> {
                when (resultState) {
                    is RationaleRequest -> RegistrationFunnel.logRegistrationEmailPassword()
                    is AuthResultState -> RegistrationFunnel.logRegistrationEmailPasswordSilent()
                }
            }
            else -> Unit
        }
        // Runs after logging so the logging reads the final state. Disposing before publishing
        // stops a pending request from changing resultState after it has been published.
        VkClientAuthLib.removeListener(authListener)
        disposables.dispose()
        AskPasswordResultBus.publish(resultState)
        if (shouldFinish) {
            router.finish()
        }
    }

    fun onForgotPassword() {
        router.openForgotPassword()
    }

    fun onAlternativeClick() {
        RegistrationFunnel.showRestoreAccount(null)
        router.openAlternative()
    }

    fun onShowPasswordClick() {
        view.togglePasswordVisibility()
    }

    fun submitPassword(pass: String) {
        view.hideError()
        // A local copy of the data lets smart casts work on the lateinit property. Subtypes that
        // are not listed are ignored.
        when (val data = askPasswordData) {
            is VkExtendPartialTokenData -> {
                extendPartialTokenCall(data, pass)
            }
            is VkExtendSilentTokenData -> {
                extendSilentTokenCall(data, pass)
            }
            is VkAskPasswordForLoginData -> {
                val vkAuthState = VkAuthState.create(data.login, pass, data.sid, data.isPhoneSid)
                val signUpDataHolder = VkClientAuthLib.signUpDataHolder
                // The meta info is set before the request, because handleExtendLoginError reads it
                // from signUpDataHolder if an error occurs.
                signUpDataHolder.authMetaInfo =
                    VkAuthMetaInfo(
                        silentAuthSource = SilentAuthSource.BY_LOGIN
                    )

                runAuth(
                    AuthHelper.loginWithAuthState(
                        context = context,
                        authState = vkAuthState
                    )
                )
            }
            is VkcMigrationPasswordForLoginData -> {
                // Migration passes an empty login and isPhoneSid false, so the sid and password
                // are what identify the user.
                val vkAuthState = VkAuthState.create("", pass, data.sid, false)
                val signUpDataHolder = VkClientAuthLib.signUpDataHolder
                signUpDataHolder.authMetaInfo =
                    VkAuthMetaInfo(
                        silentAuthSource = SilentAuthSource.BY_LOGIN
                    )

                runAuth(
                    AuthHelper.loginWithAuthState(
                        context = context,
                        authState = vkAuthState
                    )
                )
            }
        }
    }

    fun onCloseClick() {
        router.closeScreen()
    }

    // An error's message on the screen, and a sign-in that an error's handling ended with
    internal fun showErrorMessage(error: Throwable) = showCommonError(UiError(error))

    /**
     * Matches runAuth's success path: publish the event, then finish the screen.
     */
    internal fun onSignedIn(authResult: AuthResult) {
        AuthLib.publish(AuthResultEvent(authResult))
        router.finish()
    }
}
