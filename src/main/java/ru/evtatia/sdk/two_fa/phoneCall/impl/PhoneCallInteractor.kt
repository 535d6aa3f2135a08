package ru.evtatia.sdk.two_fa.phoneCall.impl

import ru.evtatia.sdk.two_fa.domain.AuthenticatorRepository
import ru.evtatia.sdk.two_fa.domain.SessionInteractor
import ru.evtatia.sdk.two_fa.domain.SessionType

typealias PhoneCallInteractor = SessionInteractor

/** The code is the last digits of the number that calls the user. */
class PhoneCallInteractorProvider(repository: AuthenticatorRepository) : SessionInteractor(repository, SessionType.PHONE_CALL)
