/*
 * Presenter for a password-entry step that keeps the typed password and its confirmation and
 * writes them back into the view on each attach. On submit it either checks length and equality
 * locally or, when the strong-password feature flag is on, passes the password on without those
 * checks. In strong-password mode attachView subscribes to debounced text changes, and each change
 * starts a server-side check whose security level picks the message shown and enables submit. Only
 * the latest check subscription is kept, and onDestroy disposes it.
 */
package com.vk.auth.enterpassword

import com.vk.auth.base.BaseAuthPresenter
import com.vk.auth.commonerror.utils.subscribeObservableWithCommonError
import com.vk.auth.main.AuthStatSender
import com.vk.core.extensions.addTo
import com.vk.core.extensions.isActive
import com.vk.registration.funnels.RegistrationFunnel
import com.vk.superapp.api.dto.account.AccountCheckPasswordResponse
import com.vk.superapp.core.utils.VKCLogger
import com.vk.toggle.anonymous.SakFeatures
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers as MainThreadSchedulers

open class EnterPasswordPresenter : BaseAuthPresenter<EnterPasswordView>() {
    private val passwordCheckInteractor = PasswordCheckInteractor(authContext)
    /**
     * Falls back to 8 characters when there are no sign-up params.
     */
    private val passwordMinLength = authContext.getSignUpParams()?.getPasswordMinLength() ?: 8

    override fun screen() = AuthStatSender.Screen.PASSWORD

    private var password = authContext.getInitialPassword().orEmpty()
    /**
     * Starts equal to the initial password, so a prefilled password passes the equality check
     * until setConfirmPassword changes it.
     */
    private var confirmPassword = password
    private var checkingPassword: Boolean = false
    private var passwordCheckDisposable: Disposable? = null

    override fun onDestroy() {
        super.onDestroy()
        passwordCheckDisposable?.dispose()
    }

    override fun attachView(view: EnterPasswordView) {
        super.attachView(view)

        this.view?.restorePasswords(password, confirmPassword)

        authContext.getPhoneNumber()?.let { phone ->
            authFlow.trackPhone(phone, authContext.getSignUpSession() != null)
        }

        if(isStrongPasswordFeature()) {
            // Only text that stays unchanged for 300 ms is checked; debounce emits on a background
            // scheduler, so results are moved back to the main thread before touching the view.
            view.textChanges().debounce(
                300,
                java.util.concurrent.TimeUnit.MILLISECONDS
            ).observeOn(MainThreadSchedulers.mainThread())
                .subscribe { onPasswordTextChanged(it.text().toString()) }
                .addTo(disposables)
        }

        // Submit is enabled when the kept password is non-blank; in strong-password mode it stays
        // disabled until a check response enables it.
        view.setSubmitEnabled(!isStrongPasswordFeature() && !password.isBlank())
    }

    /**
     * Length is checked before equality, so with a minimum of 8, "abc" shows the length error even
     * if the confirmation differs.
     */
    fun submit() {
        if(isStrongPasswordFeature()) {
            passwordSubmitter.submitPassword(password, sessionId)
            authFlow.finishStep(screen())
        }
        else if (password.length < passwordMinLength) {
            view?.showMinLengthError(passwordMinLength)
            RegistrationFunnel.trackIncorrectPassword()
            authFlow.failStep(screen(), PasswordIsTooShortException(passwordMinLength))
        } else if (password != confirmPassword) {
            view?.showPasswordMismatch()
            RegistrationFunnel.trackIncorrectPassword()
            authFlow.failStep(screen(), PasswordEqualityException())
        } else {
            passwordSubmitter.submitPassword(password, sessionId)
            authFlow.finishStep(screen())
        }
    }

    fun getPasswordMinLength(): Int = passwordMinLength

    fun setPassword(value: String) {
        // The enabled state is computed from the new value before it is stored; in strong-password
        // mode this always disables submit until a check response enables it again.
        view?.setSubmitEnabled(!isStrongPasswordFeature() && !value.isBlank())
        password = value
    }

    private fun onPasswordTextChanged(password: String) {
        // skip a repeated check of the same password while one is still running
        if (this.password != password || !passwordCheckDisposable.isActive()) {
            if (password.isEmpty()) {
                view?.clearPasswordError()
            } else {
                // Disposing the running check first means a slower earlier response can never
                // overwrite the view after a newer password was typed.
                passwordCheckDisposable?.dispose()
                passwordCheckDisposable = passwordCheckInteractor.checkPassword(password).observeOn(MainThreadSchedulers.mainThread())
                    .subscribeObservableWithCommonError(commonErrorHandler, { response ->
                    checkingPassword = false
                    // ERROR and INVALID return early and leave submit as it was; NORMAL, OK and
                    // any other level fall through to enable submit.
                    when (response.securityLevel) {
                        AccountCheckPasswordResponse.SecurityLevel.ERROR -> {
                            view?.showError(response.message ?: "")
                            return@subscribeObservableWithCommonError
                        }
                        AccountCheckPasswordResponse.SecurityLevel.INVALID -> {
                            view?.showInvalidPassword(response.message ?: "")
                            return@subscribeObservableWithCommonError
                        }
                        AccountCheckPasswordResponse.SecurityLevel.NORMAL -> {
                            view?.showWarning(response.message ?: "")
                        }
                        AccountCheckPasswordResponse.SecurityLevel.OK -> {
                            view?.onPasswordAccepted()
                        }
                        else -> {
                            /* nop */
                        }
                    }
                    view?.setSubmitEnabled(true)
                }, { error ->
                    val throwable = error.throwable
                    // The failure is logged before the common-error handler decides whether this
                    // block runs to show the message.
                    VKCLogger.errorThrowable(throwable)
                    error.handle {
                        checkingPassword = false
                        view?.showError(throwable.message ?: "")
                    }
                })
            }
        }
    }

    fun setConfirmPassword(value: String) {
        confirmPassword = value
    }

    /**
     * Read on every call, so attachView, setPassword and submit each see the flag's current value.
     */
    fun isStrongPasswordFeature() = SakFeatures.Type.FEATURE_STRONG_PASSWORD.isEnabled()

    /**
     * Instances are passed to failStep so the flow records which local check failed.
     */
    class PasswordIsTooShortException(
        minLength: Int
    ) : IllegalStateException()

    class PasswordEqualityException : IllegalStateException()
}
