package ru.evtatia.sdk.two_fa.smsConfirm.impl

import ru.evtatia.sdk.two_fa.domain.AuthenticatorRepository
import ru.evtatia.sdk.two_fa.domain.SessionInteractor
import ru.evtatia.sdk.two_fa.domain.SessionType

typealias SmsConfirmInteractor = SessionInteractor

class SmsConfirmInteractorProvider(repository: AuthenticatorRepository) : SessionInteractor(repository, SessionType.SMS)
