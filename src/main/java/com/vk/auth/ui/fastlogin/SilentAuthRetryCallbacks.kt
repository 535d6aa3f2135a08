package com.vk.auth.ui.fastlogin

import com.vk.auth.api.models.AuthResult
import com.vk.auth.main.AuthLib
import com.vk.auth.main.VkAuthMetaInfo
import com.vk.silentauth.SilentAuthInfo
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable

/** A sign-in that the silent sign-in's error handling ends well is finished as any other. */
internal object AuthErrorDefaults : Function1<AuthResult, Unit> {
    override fun invoke(authResult: AuthResult) {
        AuthLib.handleAuthResult(authResult)
    }
}

/** Runs the sign-in that an error's handling starts again on the handler's [authDisposable], so a cancel covers it. */
internal class AuthRetryCallback(
    private val handler: VkSilentAuthHandler,
    private val silentAuthInfo: SilentAuthInfo,
    private val authMetaInfo: VkAuthMetaInfo,
    private val authDisposable: CompositeDisposable
) : Function1<Observable<AuthResult>, Unit> {
    override fun invoke(observable: Observable<AuthResult>) {
        VkSilentAuthHandler.subscribeAuth(handler, silentAuthInfo, observable, authMetaInfo, authDisposable)
    }
}

/** The sign-in with the extended token goes on the same way as a retry. */
internal typealias PartialTokenCallback = AuthRetryCallback

/** The user turned the sign-in down: the handler's callback hears onCancel. */
internal class DismissCallback(private val handler: VkSilentAuthHandler) : Function0<Unit> {
    override fun invoke() {
        handler.onDismiss(handler)
    }
}
