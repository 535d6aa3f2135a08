package ru.evtatia.sdk.auth.router.account

import ru.evtatia.sdk.auth.api.AuthProcess
import ru.evtatia.sdk.auth.api.resolve
import ru.evtatia.sdk.auth.api.account.model.ChangeEmailConfirmEmail
import ru.evtatia.sdk.auth.api.account.model.ChangeEmailConfirmPhone
import ru.evtatia.sdk.auth.api.account.model.ChangeEmailEnterPassword
import ru.evtatia.sdk.auth.api.account.model.ChangeEmailFailure
import ru.evtatia.sdk.auth.api.account.model.ChangeEmailProcess
import ru.evtatia.sdk.auth.api.account.model.ChangeEmailSetEmail
import ru.evtatia.sdk.auth.api.account.model.ChangeEmailSuccess
import ru.evtatia.sdk.auth.api.account.model.ChangePasswordConfirmEmail
import ru.evtatia.sdk.auth.api.account.model.ChangePasswordConfirmPhone
import ru.evtatia.sdk.auth.api.account.model.ChangePasswordEnterPassword
import ru.evtatia.sdk.auth.api.account.model.ChangePasswordFailure
import ru.evtatia.sdk.auth.api.account.model.ChangePasswordProcess
import ru.evtatia.sdk.auth.api.account.model.ChangePasswordSetPassword
import ru.evtatia.sdk.auth.api.account.model.ChangePasswordSuccess
import ru.evtatia.sdk.auth.api.account.model.ChangePhoneConfirmPhone
import ru.evtatia.sdk.auth.api.account.model.ChangePhoneFailure
import ru.evtatia.sdk.auth.api.account.model.ChangePhoneProcess
import ru.evtatia.sdk.auth.api.account.model.ChangePhoneSetPhone
import ru.evtatia.sdk.auth.api.account.model.ChangePhoneSuccess
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime
import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcess
import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcessChooseAccount
import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcessConfirmEmail
import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcessConfirmPhone
import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcessEnterPhone
import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcessFailure
import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcessSetPassword
import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcessSuccess
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.ProcessMapper

/**
 * Turns a server process state into the screen route that shows it. Only account, phone, email,
 * password-change and password-recovery processes are handled.
 */
internal class ProcessRouteMapper : ProcessMapper {

    /**
     * Registration processes are never routed here, so this always throws.
     */
    override fun mapRegistrationProcess(process: RegistrationProcess): AuthRoute {
        throw IllegalArgumentException("unknown process: $process")
    }

    /**
     * Each inner `when` is an expression with no `else`, so the compiler requires it to cover
     * every subtype of its process type. Adding a subtype without a branch here fails the build
     * instead of failing at runtime.
     */
    override fun mapAccountProcess(process: AuthProcess): AuthRoute {
        // Any process outside the four handled families throws IllegalArgumentException rather
        // than producing a route.
        return when (process) {
            is ChangeEmailProcess -> when (process) {
                is ChangeEmailConfirmEmail -> AuthRoute.EmailConfirm(
                    id = process.id,
                    processType = process.resolve(),
                    expireAt = WrappedOffsetDateTime(process.expireAt),
                    email = process.email,
                    nextResendFrom = WrappedOffsetDateTime(process.nextResendFrom),
                    secretLength = process.secretLength,
                    isCurrentUserAccountEmail = process.isCurrentUserAccountEmail,
                    addToBackStack = process.addToBackStack)
                is ChangeEmailConfirmPhone -> AuthRoute.PhoneConfirm(
                    id = process.id,
                    processType = process.resolve(),
                    expireAt = WrappedOffsetDateTime(process.expireAt),
                    phone = process.phone,
                    nextResendFrom = WrappedOffsetDateTime(process.nextResendFrom),
                    secretLength = process.secretLength,
                    addToBackStack = process.addToBackStack)
                is ChangeEmailEnterPassword -> AuthRoute.PasswordEnter(
                    id = process.id,
                    processType = process.resolve(),
                    expireAt = WrappedOffsetDateTime(process.expireAt),
                    null,
                    addToBackStack = process.addToBackStack)
                is ChangeEmailSetEmail -> AuthRoute.EmailEnter(
                    id = process.id,
                    processType = process.resolve(),
                    expireAt = WrappedOffsetDateTime(process.expireAt),
                    addToBackStack = process.addToBackStack)
                is ChangeEmailSuccess -> AuthRoute.PassportProfile(
                    account = process.account,
                    processType = process.resolve().ordinal
                )
                is ChangeEmailFailure -> AuthRoute.AuthFinishingFailure(
                    error = process.error,
                    addToBackStack = process.addToBackStack)
            }
            is ChangePhoneProcess -> when (process) {
                is ChangePhoneConfirmPhone -> AuthRoute.PhoneConfirm(
                    id = process.id,
                    processType = process.resolve(),
                    expireAt = WrappedOffsetDateTime(process.expireAt),
                    phone = process.phone,
                    nextResendFrom = WrappedOffsetDateTime(process.nextResendFrom),
                    secretLength = process.secretLength,
                    addToBackStack = process.addToBackStack)
                is ChangePhoneSetPhone -> AuthRoute.PhoneEnter(
                    id = process.id,
                    processType = process.resolve(),
                    countryCallingCodes = process.countryCallingCodes,
                    expireAt = WrappedOffsetDateTime(process.expireAt),
                    addToBackStack = process.addToBackStack)
                is ChangePhoneSuccess -> AuthRoute.PassportProfile(
                    account = process.account,
                    processType = process.resolve().ordinal
                )
                is ChangePhoneFailure -> AuthRoute.AuthFinishingFailure(
                    error = process.error,
                    addToBackStack = process.addToBackStack)
            }
            is ChangePasswordProcess -> when (process) {
                is ChangePasswordConfirmEmail -> AuthRoute.EmailConfirm(
                    id = process.id,
                    processType = process.resolve(),
                    expireAt = WrappedOffsetDateTime(process.expireAt),
                    email = process.email,
                    nextResendFrom = WrappedOffsetDateTime(process.nextResendFrom),
                    secretLength = process.secretLength,
                    addToBackStack = process.addToBackStack)
                is ChangePasswordConfirmPhone -> AuthRoute.PhoneConfirm(
                    id = process.id,
                    processType = process.resolve(),
                    expireAt = WrappedOffsetDateTime(process.expireAt),
                    phone = process.phone,
                    nextResendFrom = WrappedOffsetDateTime(process.nextResendFrom),
                    secretLength = process.secretLength,
                    addToBackStack = process.addToBackStack)
                is ChangePasswordSetPassword -> AuthRoute.PasswordCreate(
                    id = process.id,
                    processType = process.resolve(),
                    expireAt = WrappedOffsetDateTime(process.expireAt),
                    isChecked = false,
                    addToBackStack = process.addToBackStack)
                is ChangePasswordEnterPassword -> AuthRoute.PasswordEnter(
                    id = process.id,
                    processType = process.resolve(),
                    expireAt = WrappedOffsetDateTime(process.expireAt),
                    null,
                    addToBackStack = process.addToBackStack)
                is ChangePasswordSuccess -> AuthRoute.PasswordFinish(
                    processType = process.resolve(),
                    addToBackStack = process.addToBackStack)
                is ChangePasswordFailure -> AuthRoute.AuthFinishingFailure(
                    error = process.error,
                    addToBackStack = process.addToBackStack)
            }
            is PasswordRecoveryProcess -> when (process) {
                is PasswordRecoveryProcessEnterPhone -> AuthRoute.PhoneEnter(
                    id = process.id,
                    processType = process.resolve(),
                    countryCallingCodes = emptyList(),
                    expireAt = WrappedOffsetDateTime(process.expireAt),
                    addToBackStack = process.addToBackStack)
                is PasswordRecoveryProcessChooseAccount -> AuthRoute.SelectAccount(
                    id = process.id,
                    processType = process.resolve(),
                    accounts = process.accounts,
                    expireAt = WrappedOffsetDateTime(process.expireAt),
                    addToBackStack = process.addToBackStack)
                is PasswordRecoveryProcessConfirmPhone -> AuthRoute.PhoneConfirm(
                    id = process.id,
                    processType = process.resolve(),
                    expireAt = WrappedOffsetDateTime(process.expireAt),
                    phone = process.phone,
                    nextResendFrom = WrappedOffsetDateTime(process.nextResendFrom),
                    secretLength = process.secretLength,
                    addToBackStack = process.addToBackStack)
                is PasswordRecoveryProcessConfirmEmail -> AuthRoute.EmailConfirm(
                    id = process.id,
                    processType = process.resolve(),
                    expireAt = WrappedOffsetDateTime(process.expireAt),
                    email = process.email,
                    nextResendFrom = WrappedOffsetDateTime(process.nextResendFrom),
                    secretLength = process.secretLength,
                    addToBackStack = process.addToBackStack)
                is PasswordRecoveryProcessSetPassword -> AuthRoute.PasswordCreate(
                    id = process.id,
                    processType = process.resolve(),
                    expireAt = WrappedOffsetDateTime(process.expireAt),
                    isChecked = false,
                    addToBackStack = process.addToBackStack)
                is PasswordRecoveryProcessFailure -> AuthRoute.AuthFinishingFailure(
                    error = process.error,
                    addToBackStack = process.addToBackStack)
                is PasswordRecoveryProcessSuccess -> AuthRoute.PasswordFinish(
                    processType = process.resolve(),
                    addToBackStack = process.addToBackStack)
            }
            else -> throw IllegalArgumentException("unknown process: $process")
        }
    }
}
