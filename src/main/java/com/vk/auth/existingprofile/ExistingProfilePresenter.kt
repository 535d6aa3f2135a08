/*
 * Drives the existing-profile password screen. It copies the login, the restore flag, the profile
 * info and the silent-auth flag from the screen data, and it keeps the password typed so far.
 * setPassword clears the error and enables restore only while restore is allowed and the password
 * is empty, and attachView replays this with any password held in the auth context. performAuth
 * picks either phone-based silent auth or login-and-password auth and starts it, while the other
 * handlers open restore flows through the router.
 */
package com.vk.auth.existingprofile

import com.vk.auth.base.BasePasswordAuthPresenter
import com.vk.auth.main.AuthStatSender
import com.vk.auth.main.SilentAuthSource
import com.vk.auth.restore.RestoreNavValue
import com.vk.auth.restore.RestoreReason
import com.vk.auth.screendata.VkExistingProfileScreenData
import com.vk.registration.funnels.RegistrationFunnel
import com.vk.superapp.api.dto.auth.VkAuthProfileInfo
import com.vk.superapp.api.states.VkAuthState
import com.vk.auth.common.AuthStrings

open class ExistingProfilePresenter(
    screenData: VkExistingProfileScreenData
) : BasePasswordAuthPresenter<ExistingProfileView>() {

    private val login: String = screenData.login
    private val allowRestore: Boolean = screenData.allowRestore
    private val profileInfo: VkAuthProfileInfo = screenData.profileInfo
    private val silentAuth: Boolean = screenData.silentAuth

    /**
     * Starts empty; its emptiness gates restore, and its blankness gates silent phone auth.
     */
    private var password = ""

    override fun screen(): AuthStatSender.Screen {
        return AuthStatSender.Screen.EXISTING_PROFILE
    }

    override fun attachView(view: ExistingProfileView) {
        super.attachView(view)

        // A password kept in the auth context replaces the local value before the view is filled.
        getAuthContext().password?.let {
            setPassword(it)
        }

        this.view?.fillPassword(login, password)
        this.view?.clearError()
        // For example, allowRestore true and password "" enables restore, while password "x"
        // disables it.
        this.view?.setRestoreEnabled(allowRestore && password.isEmpty())
    }

    fun performAuth() {
        RegistrationFunnel.trackOpenAccount()

        val sid = getAuthContext().sid
        val info: VkAuthState
        val source: SilentAuthSource
        // Without a typed password the user is signed in silently by phone, if the screen allows it
        if (password.isBlank() && silentAuth) {
            info = VkAuthState.create(login, "", sid, isPhoneSid = true)
            source = SilentAuthSource.BY_PHONE
        } else {
            // A blank password also reaches this branch when silentAuth is false; "   " is blank
            // but not empty, so with silentAuth true it goes by phone even though restore is
            // disabled.
            info = VkAuthState.create(login, password, sid)
            source = SilentAuthSource.BY_LOGIN
        }
        // The context's meta info is copied with only silentAuthSource replaced, and any error
        // message is shown by the view.
        startAuth(
            info,
            BasePasswordPresenterAuthObserver(),
            getAuthContext().authMetaInfo.copy(silentAuthSource = source)
        ) { view?.showError(it) }
    }

    fun onAlternativeLogin() {
        RegistrationFunnel.FactorFunnel.trackChooseRestore()

        // The sid is handed to the copy service only when it is non-null.
        getAuthContext().sid?.let(getCopyService()::copy)
        router.openProfileRestore(profileInfo, login, sessionId)
    }

    fun setPassword(value: String) {
        password = value
        view?.clearError()
        view?.setRestoreEnabled(allowRestore && password.isEmpty())
    }

    open fun onForgotPassword() {
        router.openRestore(
            RestoreReason.ForgetPassword(login, getAuthContext().sid, RestoreNavValue.REG_SCREEN)
        )
    }

    /**
     * Instead of clearing the field, this shows the generic password error message.
     */
    override fun resetPasswordInput() {
        view?.showError(getString(AuthStrings.password_error))
    }
}
