/*
 * Presenter for the login-and-password screen that keeps the typed login and password, mirrors
 * them into the view and turns them into a VkAuthState for the inherited authenticate call. On the
 * first attachView it asks the credentials loader for stored credentials under two request codes.
 * A hint result goes through a confirm dialog first, while an auto-complete result is used at
 * once; both arrive through onActivityResult. A denied or cancelled choice is recorded in the
 * funnel and shows the password form only when there are no saved logins. Calls that go through
 * view? do nothing until a view is attached.
 */
package com.vk.auth.init.loginpass

import android.app.Activity
import android.content.Intent
import com.vk.auth.base.BasePasswordAuthPresenter
import com.vk.auth.credentials.CredentialsManager
import com.vk.auth.internal.AuthLibBridge
import com.vk.auth.main.AuthStatSender
import com.vk.auth.main.SilentAuthSource
import com.vk.auth.main.VkAuthMetaInfo
import com.vk.auth.oauth.VkOAuthService
import com.vk.auth.restore.RestoreNavValue
import com.vk.auth.restore.RestoreReason
import com.vk.registration.funnels.RegistrationFunnel
import com.vk.superapp.api.dto.auth.VkAuthCredentials
import com.vk.superapp.api.states.VkAuthState
import com.vk.superapp.core.utils.VKCLogger

open class EnterLoginPasswordPresenter(
    private val credentialsLoader: CredentialsManager.CredentialsLoader?
) : BasePasswordAuthPresenter<EnterLoginPasswordView>() {

    /**
     * Set after the first request so that attaching a view again to the same presenter does not
     * ask the loader a second time.
     */
    private var credentialsRequested = false
    private var login = ""
    private var password = ""

    /**
     * Accepting the dialog signs in with these credentials through useCredentials. Denying or
     * cancelling takes the same path as a cancelled result in onActivityResult. Any exception
     * thrown while showing the dialog is logged and not rethrown.
     */
    private fun askUserForCredentials(credentials: VkAuthCredentials) {
        try {
            view?.showConfirmDialog(
                onConfirmAction = {
                    useCredentials(credentials)
                },
                onDenyOrCancelAction = {
                    RegistrationFunnel.trackSmartLockUseCanceled()
                    showPasswordFormIfEmpty()
                }
            )
        } catch (ex: Throwable) {
            VKCLogger.errorThrowable(ex)
        }
    }

    /**
     * The view gets the password as it is, but the auth state turns a null password into an empty
     * string and marks the attempt as silent auth by login.
     */
    private fun useCredentials(credentials: VkAuthCredentials) {
        RegistrationFunnel.trackSmartLockUseAgreed()
        view?.setLoginAndPassword(credentials.login, credentials.password)
        authenticate(
            VkAuthState.create(credentials.login, credentials.password.orEmpty(), null),
            metaInfo = VkAuthMetaInfo(silentAuthSource = SilentAuthSource.BY_LOGIN)
        )
    }

    /**
     * With one or more saved logins the view keeps the list set in attachView and the form is not
     * forced open.
     */
    private fun showPasswordFormIfEmpty() {
        val logins = loginState.getLogins()
        if (logins.isEmpty()) {
            view?.showPasswordForm()
        }
    }

    /**
     * Only attachView passes true to write the stored values back into the fields; text changes
     * pass false so the fields are not overwritten while typing. Login "a" with password " "
     * counts as empty because blank is checked.
     */
    private fun updateView(updateSavedLogins: Boolean) {
        if (updateSavedLogins) {
            view?.setLoginAndPassword(login, password)
        }
        val isFieldsEmpty = login.isBlank() || password.isBlank()
        view?.setFieldsEmpty(isFieldsEmpty)
    }

    override fun screen() = AuthStatSender.Screen.LOGIN_PASSWORD

    /**
     * Returns true for both credential request codes, even when the loader is null or yields no
     * credentials and nothing happens. A non-OK result or null data is treated as a cancel, and
     * other codes go to the base presenter.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        when (requestCode) {
            RC_HINT -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    credentialsLoader?.credentialsFrom(data)?.let(::askUserForCredentials)
                } else {
                    RegistrationFunnel.trackSmartLockUseCanceled()
                    showPasswordFormIfEmpty()
                }
            }
            RC_AUTO_COMPLETE -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    credentialsLoader?.credentialsFrom(data)?.let(::useCredentials)
                } else {
                    RegistrationFunnel.trackSmartLockUseCanceled()
                    showPasswordFormIfEmpty()
                }
            }
            else -> return super.onActivityResult(requestCode, resultCode, data)
        }
        return true
    }

    /**
     * Clears only the password; the login stays so the user can retry.
     */
    override fun resetPasswordInput() {
        view?.clearPassword()
        view?.showIncorrectLoginView()
    }

    /**
     * super runs first so the view is set before updateView and hideProgress reach it through
     * view?.
     */
    override fun attachView(view: EnterLoginPasswordView) {
        super.attachView(view)
        updateView(true)
        if (!credentialsRequested) {
            credentialsLoader?.request(
                RC_HINT,
                RC_AUTO_COMPLETE,
                ::askUserForCredentials
            )
            credentialsRequested = true
        }
        view.setSavedLogins(loginState.getLogins())
        hideProgress()
    }

    fun showProgress() {
        view?.setProgress(true)
    }

    fun hideProgress() {
        view?.setProgress(false)
    }

    /**
     * Signs in with the current field values, and on error clears only the password. The statistic
     * is sent on every call, whatever the outcome.
     */
    fun login() {
        authenticate(
            VkAuthState.create(login, password, null),
            observer = BasePasswordPresenterAuthObserver(),
            onError = {
                view?.clearPassword()
            }
        )
        statSender.send(screen(), AuthStatSender.Status.LOGIN, AuthStatSender.Element.LOGIN_BUTTON)
    }

    fun setPassword(value: String) {
        this.password = value
        updateView(false)
    }

    fun setLogin(value: String) {
        this.login = value
        updateView(false)
    }

    /**
     * Passes the current login, which may be empty, so the restore flow can start from it.
     */
    open fun forgotPassword() {
        router.openRestore(RestoreReason.ForgetPassword(login, null, RestoreNavValue.LOGIN_PASSWORD_SCREEN))
        statSender.send(screen(), AuthStatSender.Status.LOGIN, AuthStatSender.Element.FORGOT_PASSWORD_BUTTON)
    }

    fun onLogoEnlarged() = view?.setOAuthContainerVisible(true)

    fun onLogoReduced() = view?.setOAuthContainerVisible(false)

    /**
     * Uses the callbackUrl from the base presenter and the launcher held in the bridge's config.
     */
    fun loginWithService(service: VkOAuthService) {
        AuthLibBridge.oAuthServiceLauncher.launch(service, callbackUrl, null)
    }

    companion object {

        // Request codes handed to the credentials loader and matched in onActivityResult
        private const val RC_HINT = 16843
        private const val RC_AUTO_COMPLETE = 34816
    }
}
