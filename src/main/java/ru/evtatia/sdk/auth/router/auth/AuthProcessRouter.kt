/*
 * Turns authentication process states into navigation routes, one route per step. mapProcess first
 * checks which family a process belongs to: enrollment, login or password recovery. It then checks
 * the concrete step and copies the id, a resolved process type, time fields wrapped in
 * WrappedOffsetDateTime and the back-stack flag into the matching AuthRoute.
 * mapRegistrationProcess does the same for registration steps, but always uses
 * ProcessType.REGISTRATION. The only state is the product type given at construction, and only the
 * password recovery success step reads it.
 */
package ru.evtatia.sdk.auth.router.auth

import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.api.AuthProcess
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.ProcessTypeResolver
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcess
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessAcceptTerms
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessAcquireAuthorization
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessConfirmEmail
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessConfirmPhone
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessFailure
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessSetEmail
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessSetPassword
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessSetPhone
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessSuccess
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessSuggestAccount
import ru.evtatia.sdk.auth.api.login.model.LoginProcess
import ru.evtatia.sdk.auth.api.login.model.LoginProcessAcquireAuthorization
import ru.evtatia.sdk.auth.api.login.model.LoginProcessChooseAccount
import ru.evtatia.sdk.auth.api.login.model.LoginProcessConfirmEmail
import ru.evtatia.sdk.auth.api.login.model.LoginProcessConfirmPhone
import ru.evtatia.sdk.auth.api.login.model.LoginProcessEnterIdentifier
import ru.evtatia.sdk.auth.api.login.model.LoginProcessEnterPassword
import ru.evtatia.sdk.auth.api.login.model.LoginProcessFailure
import ru.evtatia.sdk.auth.api.login.model.LoginProcessSuccess
import ru.evtatia.sdk.auth.api.model.ErrorContactTechnicalSupport
import ru.evtatia.sdk.auth.api.model.ErrorInvalidOauthSecret
import ru.evtatia.sdk.auth.api.model.ErrorOauthAccountNotConnected
import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcess
import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcessChooseAccount
import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcessConfirmEmail
import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcessConfirmPhone
import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcessEnterPhone
import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcessFailure
import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcessSetPassword
import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcessSuccess
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcessAcquireAuthorization
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcessEnterEmail
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcessEnterPhone
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcessFailure
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcessSetPassword
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcessSuccess
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.ProcessMapper
import ru.evtatia.sdk.auth.router.Route

/**
 * Holds no mutable state, so one instance can map any number of processes in any order. The result
 * depends only on the process passed in and on productType. productType is read only in the
 * password recovery success branch.
 */
internal class AuthProcessRouter(private val productType: Config.ProductType) : ProcessMapper {

    /**
     * The outer when picks the process family and each inner when picks the step; branches are
     * tried top to bottom. Most branches copy process.addToBackStack into isAddedToBackStack, so
     * whether a screen is pushed onto the back stack is decided by the process, not here. The
     * login branch for ErrorInvalidOauthSecret is the one exception. A process outside the three
     * checked families reaches the final else and throws instead of returning a route.
     */
    override fun mapProcess(process: AuthProcess): Route {
        return when (process) {
            is EnrollmentProcess -> {
                // Smart casts inside this inner when let each branch read the fields of its own
                // enrollment subtype without explicit casts.
                when (process) {
                    is EnrollmentProcessAcceptTerms -> {
                        // Arguments are positional here (id, resolved type, back-stack flag), so
                        // their order must follow the AcceptTerms constructor, unlike the named
                        // arguments used elsewhere.
                        AuthRoute.AcceptTerms(process.id, ProcessTypeResolver.resolve(process), process.addToBackStack)
                    }
                    is EnrollmentProcessAcquireAuthorization -> {
                        // Uses the same success route as EnrollmentProcessSuccess but passes no
                        // accessToken or bindSocialAccountResult, so those route parameters fall
                        // back to whatever the route declares.
                        AuthRoute.AuthFinishingSuccess(
                            processId = process.id,
                            processType = ProcessTypeResolver.resolve(process),
                            isAddedToBackStack = process.addToBackStack,
                        )
                    }
                    is EnrollmentProcessConfirmEmail -> {
                        // Both time fields, expireAt and nextResendFrom, are wrapped in
                        // WrappedOffsetDateTime before they go into the route. secretLength is
                        // passed through unchanged.
                        AuthRoute.EmailConfirm(
                            processType = ProcessTypeResolver.resolve(process),
                            processId = process.id,
                            expireAt = WrappedOffsetDateTime(process.expireAt),
                            email = process.email,
                            nextResendFrom = WrappedOffsetDateTime(process.nextResendFrom),
                            secretLength = process.secretLength,
                            isAddedToBackStack = process.addToBackStack,
                        )
                    }
                    is EnrollmentProcessConfirmPhone -> {
                        // Same shape as the email confirmation above, with phone in place of
                        // email. Login and password recovery build this route the same way.
                        AuthRoute.PhoneConfirm(
                            processId = process.id,
                            processType = ProcessTypeResolver.resolve(process),
                            expireAt = WrappedOffsetDateTime(process.expireAt),
                            phone = process.phone,
                            nextResendFrom = WrappedOffsetDateTime(process.nextResendFrom),
                            secretLength = process.secretLength,
                            isAddedToBackStack = process.addToBackStack,
                        )
                    }
                    is EnrollmentProcessSetEmail -> {
                        // prefilledEmail is passed through as the process holds it. Registration
                        // builds this same route from a different field, process.email.
                        AuthRoute.EmailEnter(
                            processId = process.id,
                            processType = ProcessTypeResolver.resolve(process),
                            expireAt = WrappedOffsetDateTime(process.expireAt),
                            prefilledEmail = process.prefilledEmail,
                            isAddedToBackStack = process.addToBackStack,
                        )
                    }
                    is EnrollmentProcessSetPassword -> {
                        // canSkip comes from isEmailSet, so an enrollment that already has an
                        // email (isEmailSet true) gives canSkip true. With no email yet, canSkip
                        // is false and the password step cannot be skipped. Password recovery
                        // always passes false and registration always passes true.
                        AuthRoute.PasswordCreate(
                            processType = ProcessTypeResolver.resolve(process),
                            processId = process.id,
                            expireAt = WrappedOffsetDateTime(process.expireAt),
                            canSkip = process.isEmailSet,
                            isAddedToBackStack = process.addToBackStack,
                        )
                    }
                    is EnrollmentProcessSetPhone -> {
                        // Country calling codes and the prefilled phone come from the process
                        // here, while password recovery builds the same route with an empty list
                        // and no prefill.
                        AuthRoute.PhoneEnter(
                            processId = process.id,
                            processType = ProcessTypeResolver.resolve(process),
                            expireAt = WrappedOffsetDateTime(process.expireAt),
                            countryCallingCodes = process.countryCallingCodes,
                            prefilledPhone = process.prefilledPhone,
                            isAddedToBackStack = process.addToBackStack,
                        )
                    }
                    is EnrollmentProcessSuggestAccount -> {
                        // Enrollment account suggestions, login account choice and recovery
                        // account choice all produce SelectAccount. The only value that tells them
                        // apart inside the route is processType.
                        AuthRoute.SelectAccount(
                            processId = process.id,
                            processType = ProcessTypeResolver.resolve(process),
                            accounts = process.accounts,
                            expireAt = WrappedOffsetDateTime(process.expireAt),
                            isAddedToBackStack = process.addToBackStack,
                        )
                    }
                    is EnrollmentProcessSuccess -> {
                        // Only the success step hands on accessToken and bindSocialAccountResult.
                        // Login and registration success do the same.
                        AuthRoute.AuthFinishingSuccess(
                            processId = process.id,
                            accessToken = process.accessToken,
                            bindSocialAccountResult = process.bindSocialAccountResult,
                            processType = ProcessTypeResolver.resolve(process),
                            isAddedToBackStack = process.addToBackStack,
                        )
                    }

                    is EnrollmentProcessFailure -> {
                        // The server error is passed on unchanged. The back-stack flag is a named
                        // argument because the error comes first and is positional.
                        AuthRoute.AuthFinishingFailure(process.error, isAddedToBackStack = process.addToBackStack)
                    }

                    else -> {
                        // Any enrollment subtype not listed above becomes a failure route with
                        // ErrorContactTechnicalSupport rather than an exception. The back-stack
                        // flag is still kept.
                        AuthRoute.AuthFinishingFailure(ErrorContactTechnicalSupport, isAddedToBackStack = process.addToBackStack)
                    }
                }
            }

            is LoginProcess -> {
                // Login steps are mapped much like enrollment steps. The differences are
                // applicationInfo on authorization, the account on password entry and the split of
                // failures by error type.
                when (process) {
                    is LoginProcessAcquireAuthorization -> {
                        // Unlike the enrollment authorization step, this passes applicationInfo
                        // into the success route.
                        AuthRoute.AuthFinishingSuccess(
                            processId = process.id,
                            processType = ProcessTypeResolver.resolve(process),
                            applicationInfo = process.applicationInfo,
                            isAddedToBackStack = process.addToBackStack,
                        )
                    }
                    is LoginProcessChooseAccount -> {
                        // Identical to the enrollment SuggestAccount branch apart from the source
                        // subtype.
                        AuthRoute.SelectAccount(
                            processId = process.id,
                            processType = ProcessTypeResolver.resolve(process),
                            accounts = process.accounts,
                            expireAt = WrappedOffsetDateTime(process.expireAt),
                            isAddedToBackStack = process.addToBackStack,
                        )
                    }
                    is LoginProcessConfirmEmail -> {
                        // Mirrors the enrollment email confirmation; only the order of the named
                        // arguments differs, which has no effect.
                        AuthRoute.EmailConfirm(
                            processId = process.id,
                            processType = ProcessTypeResolver.resolve(process),
                            expireAt = WrappedOffsetDateTime(process.expireAt),
                            email = process.email,
                            nextResendFrom = WrappedOffsetDateTime(process.nextResendFrom),
                            secretLength = process.secretLength,
                            isAddedToBackStack = process.addToBackStack,
                        )
                    }
                    is LoginProcessConfirmPhone -> {
                        // Mirrors the enrollment phone confirmation field for field.
                        AuthRoute.PhoneConfirm(
                            processId = process.id,
                            processType = ProcessTypeResolver.resolve(process),
                            expireAt = WrappedOffsetDateTime(process.expireAt),
                            phone = process.phone,
                            nextResendFrom = WrappedOffsetDateTime(process.nextResendFrom),
                            secretLength = process.secretLength,
                            isAddedToBackStack = process.addToBackStack,
                        )
                    }
                    is LoginProcessEnterIdentifier -> {
                        // passwordRecoverySuccess is left out here; only the password recovery
                        // success branch sets it to true.
                        AuthRoute.LoginEnter(
                            processId = process.id,
                            processType = ProcessTypeResolver.resolve(process),
                            expireAt = WrappedOffsetDateTime(process.expireAt),
                            isAddedToBackStack = process.addToBackStack,
                        )
                    }
                    is LoginProcessEnterPassword -> {
                        // Carries the account from the process so the password screen receives it
                        // in its route.
                        AuthRoute.PasswordEnter(
                            processId = process.id,
                            processType = ProcessTypeResolver.resolve(process),
                            expireAt = WrappedOffsetDateTime(process.expireAt),
                            account = process.account,
                            isAddedToBackStack = process.addToBackStack,
                        )
                    }
                    is LoginProcessFailure -> {
                        // Failures are split by error type, checked in order. A not-connected
                        // OAuth account gets its own route carrying the process id and error. An
                        // invalid OAuth secret maps to a fixed route. Every other error falls
                        // through to the general failure route. The is-checks smart-cast
                        // process.error within each branch.
                        when (process.error) {
                            is ErrorOauthAccountNotConnected -> {
                                // The smart cast of process.error to ErrorOauthAccountNotConnected
                                // lets the typed error go into OauthNotFound.
                                AuthRoute.OauthNotFound(process.id, process.error, isAddedToBackStack = process.addToBackStack)
                            }
                            is ErrorInvalidOauthSecret -> {
                                // OauthFailure is used with no arguments, so this route takes
                                // neither the error nor addToBackStack.
                                AuthRoute.OauthFailure
                            }
                            else -> {
                                // Any login error other than the two OAuth cases above ends here
                                // with the error unchanged.
                                AuthRoute.AuthFinishingFailure(process.error, isAddedToBackStack = process.addToBackStack)
                            }
                        }
                    }
                    is LoginProcessSuccess -> {
                        // Same data as enrollment success: token, social binding result and
                        // back-stack flag.
                        AuthRoute.AuthFinishingSuccess(
                            processId = process.id,
                            processType = ProcessTypeResolver.resolve(process),
                            accessToken = process.accessToken,
                            bindSocialAccountResult = process.bindSocialAccountResult,
                            isAddedToBackStack = process.addToBackStack,
                        )
                    }

                    else -> {
                        // The same fallback as for enrollment: an unlisted login subtype yields
                        // ErrorContactTechnicalSupport.
                        AuthRoute.AuthFinishingFailure(ErrorContactTechnicalSupport, isAddedToBackStack = process.addToBackStack)
                    }
                }
            }

            is PasswordRecoveryProcess -> {
                // This inner when has no else, so as an expression it compiles only if the seven
                // branches cover every PasswordRecoveryProcess subtype; adding a subtype will
                // require a branch here. Phone entry always gets an empty countryCallingCodes list
                // and no prefilled phone. Set password always has canSkip false. Failure passes
                // addToBackStack positionally as the second argument.
                when (process) {
                    is PasswordRecoveryProcessChooseAccount ->
                        AuthRoute.SelectAccount(
                            processId = process.id,
                            processType = ProcessTypeResolver.resolve(process),
                            accounts = process.accounts,
                            expireAt = WrappedOffsetDateTime(process.expireAt),
                            isAddedToBackStack = process.addToBackStack
                        )

                    is PasswordRecoveryProcessConfirmEmail ->
                        AuthRoute.EmailConfirm(
                            processId = process.id,
                            processType = ProcessTypeResolver.resolve(process),
                            expireAt = WrappedOffsetDateTime(process.expireAt),
                            email = process.email,
                            nextResendFrom = WrappedOffsetDateTime(process.nextResendFrom),
                            secretLength = process.secretLength,
                            isAddedToBackStack = process.addToBackStack
                        )

                    is PasswordRecoveryProcessConfirmPhone ->
                        AuthRoute.PhoneConfirm(
                            processId = process.id,
                            processType = ProcessTypeResolver.resolve(process),
                            expireAt = WrappedOffsetDateTime(process.expireAt),
                            phone = process.phone,
                            nextResendFrom = WrappedOffsetDateTime(process.nextResendFrom),
                            secretLength = process.secretLength,
                            isAddedToBackStack = process.addToBackStack
                        )

                    is PasswordRecoveryProcessEnterPhone ->
                        AuthRoute.PhoneEnter(
                            processId = process.id,
                            processType = ProcessTypeResolver.resolve(process),
                            expireAt = WrappedOffsetDateTime(process.expireAt),
                            countryCallingCodes = listOf(),
                            isAddedToBackStack = process.addToBackStack
                        )

                    is PasswordRecoveryProcessFailure ->
                        AuthRoute.AuthFinishingFailure(process.error, process.addToBackStack)

                    is PasswordRecoveryProcessSetPassword ->
                        AuthRoute.PasswordCreate(
                            processType = ProcessTypeResolver.resolve(process),
                            processId = process.id,
                            expireAt = WrappedOffsetDateTime(process.expireAt),
                            canSkip = false,
                            isAddedToBackStack = process.addToBackStack
                        )

                    is PasswordRecoveryProcessSuccess ->
                        if (productType == Config.ProductType.WEBBANKIR) {
                            // Only this one product type ends recovery on PasswordFinish, which
                            // gets just the resolved type and back-stack flag, with no id or
                            // expiry.
                            AuthRoute.PasswordFinish(
                                processType = ProcessTypeResolver.resolve(process),
                                isAddedToBackStack = process.addToBackStack
                            )
                        } else {
                            // Every other product type sends the user back to identifier entry. It
                            // reuses the success process's id and expiry and sets
                            // passwordRecoverySuccess to true.
                            AuthRoute.LoginEnter(
                                processId = process.id,
                                processType = ProcessTypeResolver.resolve(process),
                                expireAt = WrappedOffsetDateTime(process.expireAt),
                                passwordRecoverySuccess = true,
                                isAddedToBackStack = process.addToBackStack
                            )
                        }
                }
            }

            else -> {
                // Reached by any AuthProcess that is none of the three families above. The message
                // includes the process's toString().
                throw IllegalArgumentException("unknown process: $process")
            }
        }
    }

    /**
     * Registration steps always get ProcessType.REGISTRATION rather than a resolved type, and
     * expireAt is never passed. Only the email, account selection and phone branches pass
     * addToBackStack; authorization, failure, success and set password omit it. Set password
     * always has canSkip true. The phone branch splits prefilledPhone into number and country
     * code, and both are null when prefilledPhone is null.
     */
    override fun mapRegistrationProcess(process: RegistrationProcess): Route = when (process) {
        is RegistrationProcessEnterEmail -> if (process.accounts.isNullOrEmpty()) {
            // Chosen when accounts is null or empty: both null and an empty list lead to email
            // entry. A list with one or more accounts leads to SelectAccount below.
            AuthRoute.EmailEnter(
                processId = process.id,
                processType = ProcessType.REGISTRATION,
                prefilledEmail = process.email,
                isAddedToBackStack = process.addToBackStack
            )
        } else {
            // The isNullOrEmpty check above lets process.accounts be passed as non-null here. The
            // email from the process also goes into the selection route as prefilledEmail.
            AuthRoute.SelectAccount(
                processId = process.id,
                processType = ProcessType.REGISTRATION,
                accounts = process.accounts,
                prefilledEmail = process.email,
                isAddedToBackStack = process.addToBackStack
            )
        }

        is RegistrationProcessEnterPhone ->
            AuthRoute.PhoneEnter(
                processId = process.id,
                processType = ProcessType.REGISTRATION,
                countryCallingCodes = process.countryCallingCodes,
                prefilledPhone = process.prefilledPhone?.phone,
                prefilledCountryCallingCode = process.prefilledPhone?.countryCode,
                isAddedToBackStack = process.addToBackStack
            )

        is RegistrationProcessAcquireAuthorization ->
            AuthRoute.AuthFinishingSuccess(
                processId = process.id,
                processType = ProcessType.REGISTRATION
            )

        is RegistrationProcessFailure ->
            AuthRoute.AuthFinishingFailure(process.error)

        is RegistrationProcessSuccess ->
            AuthRoute.AuthFinishingSuccess(
                processId = process.id,
                processType = ProcessType.REGISTRATION,
                accessToken = process.accessToken,
                bindSocialAccountResult = process.bindSocialAccountResult
            )

        is RegistrationProcessSetPassword ->
            AuthRoute.PasswordCreate(
                processId = process.id,
                processType = ProcessType.REGISTRATION,
                canSkip = true
            )

        else -> {
            // Any registration subtype not listed above throws; unlike mapProcess, no fallback
            // failure route is produced.
            throw IllegalArgumentException("unsupported process: $process")
        }
    }


}
