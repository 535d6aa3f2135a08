package ru.evtatia.sdk.auth.api

import kotlinx.serialization.Serializable
import ru.evtatia.sdk.auth.api.account.model.ChangeEmailProcess
import ru.evtatia.sdk.auth.api.account.model.ChangePasswordProcess
import ru.evtatia.sdk.auth.api.account.model.ChangePhoneProcess
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcess
import ru.evtatia.sdk.auth.api.login.model.LoginProcess
import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcess

/** The kind of server process a screen belongs to; its ordinal travels in account routes. */
@Serializable
enum class ProcessType { ENROLLMENT, LOGIN, PASSWORD_RECOVERY, REGISTRATION, CHANGE_EMAIL, CHANGE_PHONE, CHANGE_PASSWORD }

/** Any step of a sign-in or account process answered by the server. */
interface AuthProcess {
    val id: String
    val addToBackStack: Boolean
}

object ProcessTypeResolver {
    /** The process family decides the type. */
    fun resolve(process: AuthProcess): ProcessType = when (process) {
        is EnrollmentProcess -> ProcessType.ENROLLMENT
        is LoginProcess -> ProcessType.LOGIN
        is PasswordRecoveryProcess -> ProcessType.PASSWORD_RECOVERY
        is ChangeEmailProcess -> ProcessType.CHANGE_EMAIL
        is ChangePhoneProcess -> ProcessType.CHANGE_PHONE
        is ChangePasswordProcess -> ProcessType.CHANGE_PASSWORD
        else -> ProcessType.REGISTRATION
    }
}

fun AuthProcess.resolve(): ProcessType = ProcessTypeResolver.resolve(this)
