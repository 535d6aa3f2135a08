package ru.evtatia.sdk.two_fa.di

import ru.evtatia.sdk.two_fa.domain.AuthenticatorRepository

/** What the 2FA screens are built from. */
fun interface TwoFaComponent {
    fun authenticatorRepository(): AuthenticatorRepository
}
