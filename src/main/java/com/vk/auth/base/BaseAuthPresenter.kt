package com.vk.auth.base

import android.content.Context
import android.content.Intent
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.api.models.AuthResult
import com.vk.superapp.api.dto.auth.VkAuthCredentials
import com.vk.auth.commonerror.handler.CommonErrorHandler
import com.vk.auth.commonerror.utils.subscribeSingleWithCommonError
import com.vk.auth.commonerror.utils.subscribeObservableWithCommonError
import com.vk.auth.main.AuthLib
import com.vk.auth.main.AuthActionsDelegate
import com.vk.auth.oauth.OAuthErrorRouter
import com.vk.auth.main.AuthRouter
import com.vk.auth.main.AuthStatSender
import com.vk.auth.main.VkAuthMetaInfo
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.utils.ErrorHelper
import com.vk.superapp.api.states.VkAuthState
import com.vk.auth.screendata.VerificationScreenData
import com.vk.superapp.bridges.superappApi
import com.vk.superapp.core.api.models.AuthAnswer
import com.vk.superapp.core.errors.CommonError
import com.vk.superapp.core.utils.VKCLogger
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import com.vk.auth.main.AuthModel
import com.vk.auth.main.SignUpDataHolder
import com.vk.auth.main.SignUpRouter
import com.vk.auth.main.SignUpStrategy
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.function.Supplier
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The base of the sign-in screens' presenters: the attached view, the sign-in request and what
 * follows it (the signed-in result handed to AuthLib, or the error shown).
 */
abstract class BaseAuthPresenter<V : AuthView> {

    var view: V? = null
        private set

    protected val disposables = CompositeDisposable()

    protected open val context: Context get() = VkClientAuthLib.appContext

    protected open val statSender: AuthStatSender = AuthStatSender.Default

    protected val router: AuthRouter get() = VkClientAuthLib.authRouter

    protected val appContext: Context get() = context

    protected val authModel: AuthModel get() = VkClientAuthLib.authModel

    protected val authRouter: AuthRouter get() = router

    protected val signUpRouter: SignUpRouter get() = router

    protected val signUpStrategy: SignUpStrategy get() = VkClientAuthLib.signUpStrategy

    protected val signUpDataHolder: SignUpDataHolder get() = VkClientAuthLib.signUpDataHolder

    protected val authConfig: VkClientAuthLib.AuthConfig get() = VkClientAuthLib.authConfig

    /** The client's own fields for the login check; it adds none. */
    protected val accountValidationParamProvider: Supplier<Map<String, String>> = Supplier { emptyMap() }

    protected val loginState by lazy { LoginState(VkClientAuthLib.authConfig.storage) }

    /** Where another service's sign-in returns; none, so the launcher's own redirect is used. */
    protected val callbackUrl: String? = null

    protected val commonErrorHandler = CommonErrorHandler { view?.showErrorMessage(errorMessage(it)) }

    /** The screen for the statistics; a presenter that names none counts as UNKNOWN. */
    open fun screen(): AuthStatSender.Screen = AuthStatSender.Screen.UNKNOWN

    open fun attachView(view: V) {
        this.view = view
    }

    open fun detachView() {
        view = null
    }

    open fun onDestroy() {
        disposables.dispose()
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    /**
     * Signs in with [authState]. The server's refusal goes to [observer]'s onAuthError, any other
     * failure to the error handler; [onError] runs after either.
     */
    protected fun authenticate(
        authState: VkAuthState,
        metaInfo: VkAuthMetaInfo = VkAuthMetaInfo(),
        observer: PresenterAuthObserver = PresenterAuthObserver(),
        onError: (Throwable) -> Unit = {}
    ) {
        VKCLogger.debug("[Auth] sign-in from ${screen()} by ${metaInfo.silentAuthSource}")
        superappApi.auth.directAuth(authState)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeSingleWithCommonError(commonErrorHandler, { answer ->
                if (answer.isSuccess) {
                    loginState.addLogin(authState.login)
                    signUpDataHolder.authMetaInfo = metaInfo // The start that the sign-in's statistics name
                    observer.onSuccess(authState, answer.toAuthResult(VkAuthCredentials(authState.login, authState.password)))
                } else {
                    commonErrorHandler.handle(AuthAnswer.Error(answer), null) {
                        observer.onAuthAnswer(authState, answer, it)
                        onError(it.throwable)
                    }
                }
            }, { onError(it.throwable) })
            .also { disposables.add(it) }
    }

    /** Signs in with [authState] as [authenticate] does; [onFinish] runs once the request has ended either way. */
    protected fun login(
        authState: VkAuthState,
        oAuthSource: PresenterAuthObserver = PresenterAuthObserver(),
        authMetaInfo: VkAuthMetaInfo = VkAuthMetaInfo(),
        onFinish: () -> Unit = {}
    ) = authenticate(authState, authMetaInfo, object : PresenterAuthObserver() {
        override fun onSuccess(authState: VkAuthState, authResult: AuthResult) {
            oAuthSource.onSuccess(authState, authResult)
            onFinish()
        }

        override fun onAuthError(authState: VkAuthState, answer: AuthAnswer, error: CommonError) =
            oAuthSource.onAuthError(authState, answer, error)
    }, onError = { onFinish() })

    /**
     * The code that checked [data] is right, session [sid] confirmed: a sign-in's check signs in by that session,
     * a sign-up's goes on to the sign-up.
     */
    protected fun loginByCheckedCode(data: VerificationScreenData?, sid: String, authMetaInfo: VkAuthMetaInfo = VkAuthMetaInfo()) {
        if (data?.isAuth == true) {
            val login = (data as? VerificationScreenData.Email)?.email ?: data.phone.orEmpty()
            login(VkAuthState.create(login, "", sid, isPhoneSid = true), authMetaInfo = authMetaInfo)
        } else {
            signUpRouter.openSignUp()
        }
    }

    /** A sign-in that another step (a phone validation, a sign-up) started ends as this screen's own. */
    protected val authActionsDelegate = AuthActionsDelegate { auth ->
        disposables.add(auth.observeOn(AndroidSchedulers.mainThread()).subscribe({ finishAuth(it) }, { view?.showErrorMessage(errorMessage(it)) }))
    }

    /** A sign-in through another service that failed shows why. */
    protected val oAuthErrorRouter = OAuthErrorRouter { view?.showErrorMessage(errorMessage(it)) }

    /** The sign-in host offers to save the credentials first, where one is open. */
    private fun finishAuth(authResult: AuthResult) {
        val host = DefaultAuthActivity.current()
        if (host != null) host.onAuthResult(authResult) else disposables.add(AuthLib.handleAuthResult(authResult))
    }

    protected fun addDisposable(disposable: Disposable) = disposables.add(disposable)

    protected fun getString(resId: Int): String = context.getString(resId)

    /** The view shows its progress while the request runs. */
    protected fun <T : Any> Observable<T>.withProgress(): Observable<T> =
        doOnSubscribe { view?.showProgress(true) }.doFinally { view?.showProgress(false) }

    private fun errorMessage(error: Throwable): String = ErrorHelper.getErrorInfo(context, error, true).message

    /**
     * What follows a sign-in request: the result handed to AuthLib, or the server's refusal routed
     * by the auth observer (a second factor's check, a blocked account, or the error shown).
     */
    open inner class PresenterAuthObserver : BaseAuthObserver(
        context, { view }, { signUpStrategy }, authActionsDelegate, { router }, VkAuthMetaInfo(), oAuthErrorRouter, disposables
    ) {
        open fun onSuccess(authState: VkAuthState, authResult: AuthResult) = onResult(authResult)

        // A sign-in that had no login and password (an exchange token) ends here too.
        open fun onResult(authResult: AuthResult) = finishAuth(authResult)
    }

    // What the "continue as" screen's presenters use: a sign-in from an observable of the
    // result, its progress, the device's users, the sign-up's start and the saved state.
    /** Whether a sign-in runs now. */
    class AuthRequestState {
        var isInProgress = false
            internal set
    }

    protected val authState = AuthRequestState()

    protected val authDataHolder: SignUpDataHolder get() = signUpDataHolder

    protected val authScreen: AuthStatSender.Screen get() = screen()


    protected val usersSource: com.vk.auth.main.AuthUserSource
        get() = checkNotNull(com.vk.auth.internal.AuthLibBridge.authUserSource) { "No user source" }

    protected val signUpModel: SignUpStrategy get() = signUpStrategy

    /** Signs in with the result of [authObservable]; a refusal goes to [onAuthError], others to the error handler. */
    protected fun processAuth(authObservable: Observable<AuthResult>, observer: PresenterAuthObserver, authMetaInfo: VkAuthMetaInfo) {
        VKCLogger.debug("[Auth] sign-in from ${screen()} by ${authMetaInfo.silentAuthSource}")
        authState.isInProgress = true
        authObservable.withProgress()
            .doFinally { authState.isInProgress = false }
            .subscribeObservableWithCommonError(commonErrorHandler, { observer.onResult(it) }, { error ->
                val answer = (error.throwable as? AuthAnswer.Error)?.answer
                if (answer != null) onAuthError(answer, error)
            })
            .disposeOnDestroy()
    }

    /** The server refused the sign-in: its message is shown. */
    open fun onAuthError(authAnswer: AuthAnswer, commonError: CommonError) {
        commonError.handle { view?.showErrorMessage(errorMessage(commonError.throwable)) }
    }

    /** Keeps what the presenter must have back after the screen is made again. */
    open fun saveInstanceState(outState: android.os.Bundle) = onSaveState(outState)

    protected fun Disposable.disposeOnDestroy(): Disposable = also { disposables.add(it) }

    // What the password screens read of the sign-in under way, and their sign-in whose
    // failure they show by its message.
    class AuthDataReader(private val holder: SignUpDataHolder) {
        fun getSavedPassword(): String? = holder.password
        fun getLogin(): String? = holder.login
        fun getSid(): String? = holder.sid
        fun getAuthMetaInfo(): VkAuthMetaInfo = holder.authMetaInfo
    }

    protected fun getAuthData() = AuthDataReader(signUpDataHolder)

    protected fun startAuth(authState: VkAuthState, observer: PresenterAuthObserver, metaInfo: VkAuthMetaInfo, onError: (String) -> Unit) =
        authenticate(authState, metaInfo, observer) { onError(errorMessage(it)) }

    /** What the sign-up learned so far: the password, the session, how it started. */
    protected fun getAuthContext(): SignUpDataHolder = signUpDataHolder

    protected val sessionId: String? get() = signUpDataHolder.sid

    /** Puts a session id on the clipboard, for the support that a restore may need. */
    protected fun getCopyService() = ClipboardCopyService(context)

    class ClipboardCopyService(private val context: Context) {
        fun copy(text: String) {
            context.getSystemService(android.content.ClipboardManager::class.java)
                ?.setPrimaryClip(android.content.ClipData.newPlainText("sid", text))
        }
    }

    // What the phone screen's presenter uses
    protected val screen: AuthStatSender.Screen get() = screen()

    /** Where a validated phone of a sign-up goes next. */
    protected val validateHost: SignUpStrategy get() = signUpStrategy

    protected val verificationConfig = VerificationConfig()

    /** How codes are sent: [autoCallType] names the call that reads the code out, null for none. */
    class VerificationConfig(private val autoCallType: String? = null) {
        fun autoCallType(): String? = autoCallType
    }

    /** Keeps what the presenter needs back after the screen is made again. */
    open fun onSaveState(outState: android.os.Bundle) = Unit

    protected fun addSubscription(disposable: Disposable) = disposables.add(disposable)

    /** [observable] on the main thread, with the view's progress while it runs where [showLoading]. */
    protected fun <T : Any> wrapLoading(observable: Observable<T>, showLoading: Boolean = true): Observable<T> =
        observable.observeOn(AndroidSchedulers.mainThread()).let { if (showLoading) it.withProgress() else it }

    /** A sign-in step's request: its progress hides when it ends. */
    protected fun <T : Any> applyAuthRequest(observable: Observable<T>): Observable<T> = wrapLoading(observable)

    // What the sign-up's password screen uses: the sign-up's data, its steps in the log, and
    // the hand-off of the password chosen.
    @get:JvmName("authContextValue")
    protected val authContext: SignUpDataHolder get() = signUpDataHolder

    protected val authFlow: com.vk.auth.main.AuthFlow get() = com.vk.auth.main.AuthFlow

    protected val passwordSubmitter: PasswordSubmitter get() = PasswordSubmitter(signUpDataHolder)

    /** Keeps the password chosen in session [sid] in the sign-up's data, for the steps that follow. */
    class PasswordSubmitter(private val holder: SignUpDataHolder) {
        fun submitPassword(password: String, sid: String?) {
            holder.password = password
            holder.sid = sid
        }
    }
}
