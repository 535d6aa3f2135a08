package ru.evtatia.sdk.two_fa.emailConfirm.impl

import ru.evtatia.sdk.two_fa.domain.AuthenticatorRepository
import ru.evtatia.sdk.two_fa.domain.SessionInteractor
import ru.evtatia.sdk.two_fa.domain.SessionType

typealias EmailConfirmInteractor = SessionInteractor

class EmailConfirmInteractorImpl(repository: AuthenticatorRepository) : SessionInteractor(repository, SessionType.EMAIL)
