package com.vk.auth.ui.password.askpassword

import android.content.Context
import com.vk.auth.api.models.AuthResult
import com.vk.auth.main.AuthLib
import com.vk.auth.utils.ErrorHelper
import com.vk.dto.common.id.UserId
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * The ask-password screen's host: the first route shows the screen, the others leave it for the
 * restore page, the login and password form or a sign-up.
 */
interface AskPasswordActivity {
    fun routeToAskPassword()
    fun routeBack()
    fun onNoAction()
    fun openAuthBrowser()
    fun openLoginByPassword()
    fun openSignUp()
    fun finish()

    /** Leaving the screen is the host's way back. */
    fun closeScreen() = routeBack()

    /** A forgotten password, and the password field's other way in, are restored on the restore page. */
    fun openForgotPassword() = openAuthBrowser()

    fun openAlternative() = openAuthBrowser()
}

/** The host as the screen's view hands it to the presenter. */
typealias AskPasswordRouter = AskPasswordActivity

/** The screen as its presenter sees it. */
interface VkAskPasswordViewContract {
    val errorContext: Context
    fun showUser(firstName: String?, lastName: String?, avatar: String?, fromAppId: Boolean)
    fun showAskPassword()
    fun showLoading()
    fun hideLoading()
    fun showError(text: String)
    fun hideError()
    fun togglePasswordVisibility()
}

/**
 * The screen's own view: the user's card ([showUserInfo]: the name over the phone, with "not my
 * account" for a session of this app) or the plain password prompt.
 */
interface AskPasswordViewContract : VkAskPasswordViewContract {
    fun showToast(text: String)
    fun getCommonErrorDelegate(): com.vk.auth.commonerror.delegate.CommonApiErrorViewDelegate
    fun showUserInfo(name: String?, phone: String?, avatar: String?, showNotMyAccount: Boolean)
    fun hideUserInfo()
    fun showNotMyAccountSheet()

    override fun showUser(firstName: String?, lastName: String?, avatar: String?, fromAppId: Boolean) =
        showUserInfo(firstName, lastName, avatar, fromAppId)

    override fun showAskPassword() = hideUserInfo()
}

/** How the ask-password screen ended. */
abstract class VkAskPasswordResultState

/** The user left without a result. */
object RationaleRequest : VkAskPasswordResultState()

/** The user signed in as [userId]. */
class AuthResultState(val userId: UserId, val accessToken: String, val secret: String?, val time: Long) : VkAskPasswordResultState()

/** The partial token was extended to [accessToken]. */
class PartialTokenResult(val accessToken: String, val secret: String?, val time: Long) : VkAskPasswordResultState()

/** The silent token was extended to [extendedSilentToken]. */
class RationaleDialogArgs(val extendedSilentToken: String) : VkAskPasswordResultState()

/** Where the ask-password screen's end is heard. */
object AskPasswordResultBus {
    private val results = PublishSubject.create<VkAskPasswordResultState>()

    fun publish(state: VkAskPasswordResultState) = results.onNext(state)

    fun results(): Observable<VkAskPasswordResultState> = results
}

/** A sign-in that the screen made. */
class AuthResultEvent(val authResult: AuthResult)

/** Shows [throwable]'s message on the screen of [presenter]. */
class HandleErrorAction(private val throwable: Throwable, private val presenter: VkAskPasswordPresenter) : () -> Unit {
    override fun invoke() = presenter.showErrorMessage(throwable)
}

/** A sign-in that the error's handling ended with goes out as the screen's own. */
class SignUpFlowCallback(private val presenter: VkAskPasswordPresenter) : (AuthResult) -> Unit {
    override fun invoke(authResult: AuthResult) = presenter.onSignedIn(authResult)
}

/** The validation's error is shown on the screen. */
class ValidationResultCallback(private val presenter: VkAskPasswordPresenter) : (ErrorHelper.ErrorInfo) -> Unit {
    override fun invoke(errorInfo: ErrorHelper.ErrorInfo) = presenter.showErrorMessage(Exception(errorInfo.message))
}

/** The validation's dialogs close: the screen stays as it is. */
class ValidationCancelCallback(@Suppress("unused") private val presenter: VkAskPasswordPresenter) : () -> Unit {
    override fun invoke() = Unit
}

/** A sign-in that the error's handling starts again goes to AuthLib when it succeeds. */
object HandleErrorReference {
    val instance: (Observable<AuthResult>) -> Unit = { auth -> auth.subscribe({ AuthLib.handleAuthResult(it) }, { }) }
}

/** The user closed the error: nothing more happens. */
object ErrorDismissReference {
    val instance: () -> Unit = { }
}
