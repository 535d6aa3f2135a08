package ru.evtatia.sdk.auth.qrAuth.di

import ru.evtatia.sdk.auth.api.signIn.SignInApi
import ru.evtatia.sdk.auth.qrAuth.failure.di.QrAuthFailureModule
import ru.evtatia.sdk.auth.qrAuth.success.di.QrAuthSuccessModule

/** What the QR sign-in confirmation talks to: the sign-in API and the signed-in account's token. */
interface QrAuthDependencies {
    val signInApi: SignInApi
    val accountToken: String?
}

/** The QR sign-in screens' component, with the result screens' modules. */
class QrAuthComponent(
    override val signInApi: SignInApi,
    override val accountToken: String?,
    @JvmField val failureModule: QrAuthFailureModule = QrAuthFailureModule(),
    @JvmField val successModule: QrAuthSuccessModule = QrAuthSuccessModule(),
) : QrAuthDependencies
