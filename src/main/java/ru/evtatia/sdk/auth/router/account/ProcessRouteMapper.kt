/*
 * Turns an account-related authentication process state into the navigation route that shows its
 * next screen. ProcessRouteMapper implements ProcessMapper with two entry points. Registration
 * processes are rejected outright. mapProcess first picks one of four process families (change
 * email, change phone, change password, password recovery) and then the concrete step within that
 * family. Each step is rebuilt as an AuthRoute by copying its id, the type from resolve(), its
 * timestamps wrapped in WrappedOffsetDateTime and its addToBackStack flag. The mapper holds no
 * fields, so its result depends only on the argument and calls need no particular order.
 */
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
 * Steps of the same kind share one route across families. For example, ChangeEmailConfirmPhone,
 * ChangePhoneConfirmPhone, ChangePasswordConfirmPhone and PasswordRecoveryProcessConfirmPhone all
 * become AuthRoute.PhoneConfirm with the same six fields plus isAddedToBackStack. They differ only
 * in what resolve() returns for each of them, which is how the target screen can tell the flows
 * apart.
 */
internal class ProcessRouteMapper : ProcessMapper {

    /**
     * Never produces a route: any RegistrationProcess, whatever its step, ends in the exception
     * below. A caller that hands registration processes to this mapper therefore gets
     * IllegalArgumentException instead of an AuthRoute.
     */
    override fun mapRegistrationProcess(process: RegistrationProcess): AuthRoute {
        // The message carries the process's string form, the only detail reported about which step
        // was rejected.
        throw IllegalArgumentException("unknown process: $process")
    }

    /**
     * Resolves the route in two levels: the outer branch picks the family and the inner when picks
     * the step. Each inner when has no else yet is used as a value, so it compiles only while its
     * branches cover every subtype of that family. Adding a step to one of the four families
     * therefore stops the build here until a branch is added for it. Any AuthProcess outside the
     * four families reaches the else and throws IllegalArgumentException. Every failure step
     * becomes AuthFinishingFailure carrying process.error and the back-stack flag.
     */
    override fun mapProcess(process: AuthProcess): AuthRoute {
        // Confirm steps pass expireAt and nextResendFrom through WrappedOffsetDateTime together
        // with secretLength. Only ChangeEmailConfirmEmail sets isCurrentUserAccountEmail; the
        // other EmailConfirm builders leave it at the route's default. PasswordEnter gets a
        // positional null as its fourth argument. PasswordCreate always has canSkip = false, so
        // ChangePasswordSetPassword and PasswordRecoveryProcessSetPassword both yield a
        // non-skippable password screen. The recovery phone step sends an empty
        // countryCallingCodes list, whereas ChangePhoneSetPhone forwards the process's own list. A
        // successful email or phone change opens PassportProfile with processTypeCode =
        // resolve().ordinal and no back-stack flag. A successful password change or recovery opens
        // PasswordFinish.
        return when (process) {
            is ChangeEmailProcess -> when (process) {
                is ChangeEmailConfirmEmail -> AuthRoute.EmailConfirm(
                    processId = process.id,
                    processType = process.resolve(),
                    expireAt = WrappedOffsetDateTime(process.expireAt),
                    email = process.email,
                    nextResendFrom = WrappedOffsetDateTime(process.nextResendFrom),
                    secretLength = process.secretLength,
                    isCurrentUserAccountEmail = process.isCurrentUserAccountEmail,
                    isAddedToBackStack = process.addToBackStack)
                is ChangeEmailConfirmPhone -> AuthRoute.PhoneConfirm(
                    processId = process.id,
                    processType = process.resolve(),
                    expireAt = WrappedOffsetDateTime(process.expireAt),
                    phone = process.phone,
                    nextResendFrom = WrappedOffsetDateTime(process.nextResendFrom),
                    secretLength = process.secretLength,
                    isAddedToBackStack = process.addToBackStack)
                is ChangeEmailEnterPassword -> AuthRoute.PasswordEnter(
                    processId = process.id,
                    processType = process.resolve(),
                    expireAt = WrappedOffsetDateTime(process.expireAt),
                    null,
                    isAddedToBackStack = process.addToBackStack)
                is ChangeEmailSetEmail -> AuthRoute.EmailEnter(
                    processId = process.id,
                    processType = process.resolve(),
                    expireAt = WrappedOffsetDateTime(process.expireAt),
                    isAddedToBackStack = process.addToBackStack)
                is ChangeEmailSuccess -> AuthRoute.PassportProfile(
                    account = process.account,
                    processTypeCode = process.resolve().ordinal
                )
                is ChangeEmailFailure -> AuthRoute.AuthFinishingFailure(
                    processError = process.error,
                    isAddedToBackStack = process.addToBackStack)
            }
            is ChangePhoneProcess -> when (process) {
                is ChangePhoneConfirmPhone -> AuthRoute.PhoneConfirm(
                    processId = process.id,
                    processType = process.resolve(),
                    expireAt = WrappedOffsetDateTime(process.expireAt),
                    phone = process.phone,
                    nextResendFrom = WrappedOffsetDateTime(process.nextResendFrom),
                    secretLength = process.secretLength,
                    isAddedToBackStack = process.addToBackStack)
                is ChangePhoneSetPhone -> AuthRoute.PhoneEnter(
                    processId = process.id,
                    processType = process.resolve(),
                    countryCallingCodes = process.countryCallingCodes,
                    expireAt = WrappedOffsetDateTime(process.expireAt),
                    isAddedToBackStack = process.addToBackStack)
                is ChangePhoneSuccess -> AuthRoute.PassportProfile(
                    account = process.account,
                    processTypeCode = process.resolve().ordinal
                )
                is ChangePhoneFailure -> AuthRoute.AuthFinishingFailure(
                    processError = process.error,
                    isAddedToBackStack = process.addToBackStack)
            }
            is ChangePasswordProcess -> when (process) {
                is ChangePasswordConfirmEmail -> AuthRoute.EmailConfirm(
                    processId = process.id,
                    processType = process.resolve(),
                    expireAt = WrappedOffsetDateTime(process.expireAt),
                    email = process.email,
                    nextResendFrom = WrappedOffsetDateTime(process.nextResendFrom),
                    secretLength = process.secretLength,
                    isAddedToBackStack = process.addToBackStack)
                is ChangePasswordConfirmPhone -> AuthRoute.PhoneConfirm(
                    processId = process.id,
                    processType = process.resolve(),
                    expireAt = WrappedOffsetDateTime(process.expireAt),
                    phone = process.phone,
                    nextResendFrom = WrappedOffsetDateTime(process.nextResendFrom),
                    secretLength = process.secretLength,
                    isAddedToBackStack = process.addToBackStack)
                is ChangePasswordSetPassword -> AuthRoute.PasswordCreate(
                    processId = process.id,
                    processType = process.resolve(),
                    expireAt = WrappedOffsetDateTime(process.expireAt),
                    canSkip = false,
                    isAddedToBackStack = process.addToBackStack)
                is ChangePasswordEnterPassword -> AuthRoute.PasswordEnter(
                    processId = process.id,
                    processType = process.resolve(),
                    expireAt = WrappedOffsetDateTime(process.expireAt),
                    null,
                    isAddedToBackStack = process.addToBackStack)
                is ChangePasswordSuccess -> AuthRoute.PasswordFinish(
                    processType = process.resolve(),
                    isAddedToBackStack = process.addToBackStack)
                is ChangePasswordFailure -> AuthRoute.AuthFinishingFailure(
                    processError = process.error,
                    isAddedToBackStack = process.addToBackStack)
            }
            is PasswordRecoveryProcess -> when (process) {
                is PasswordRecoveryProcessEnterPhone -> AuthRoute.PhoneEnter(
                    processId = process.id,
                    processType = process.resolve(),
                    countryCallingCodes = emptyList(),
                    expireAt = WrappedOffsetDateTime(process.expireAt),
                    isAddedToBackStack = process.addToBackStack)
                is PasswordRecoveryProcessChooseAccount -> AuthRoute.SelectAccount(
                    processId = process.id,
                    processType = process.resolve(),
                    accounts = process.accounts,
                    expireAt = WrappedOffsetDateTime(process.expireAt),
                    isAddedToBackStack = process.addToBackStack)
                is PasswordRecoveryProcessConfirmPhone -> AuthRoute.PhoneConfirm(
                    processId = process.id,
                    processType = process.resolve(),
                    expireAt = WrappedOffsetDateTime(process.expireAt),
                    phone = process.phone,
                    nextResendFrom = WrappedOffsetDateTime(process.nextResendFrom),
                    secretLength = process.secretLength,
                    isAddedToBackStack = process.addToBackStack)
                is PasswordRecoveryProcessConfirmEmail -> AuthRoute.EmailConfirm(
                    processId = process.id,
                    processType = process.resolve(),
                    expireAt = WrappedOffsetDateTime(process.expireAt),
                    email = process.email,
                    nextResendFrom = WrappedOffsetDateTime(process.nextResendFrom),
                    secretLength = process.secretLength,
                    isAddedToBackStack = process.addToBackStack)
                is PasswordRecoveryProcessSetPassword -> AuthRoute.PasswordCreate(
                    processId = process.id,
                    processType = process.resolve(),
                    expireAt = WrappedOffsetDateTime(process.expireAt),
                    canSkip = false,
                    isAddedToBackStack = process.addToBackStack)
                is PasswordRecoveryProcessFailure -> AuthRoute.AuthFinishingFailure(
                    processError = process.error,
                    isAddedToBackStack = process.addToBackStack)
                is PasswordRecoveryProcessSuccess -> AuthRoute.PasswordFinish(
                    processType = process.resolve(),
                    isAddedToBackStack = process.addToBackStack)
            }
            else -> throw IllegalArgumentException("unknown process: $process")
        }
    }
}
