/*
 * Unit tests for AuthProcessRouter's mapProcess and mapRegistrationProcess, which turn server
 * process objects into AuthRoute values. No Android runtime is involved; each check compares the
 * returned route by equality with the expected one. The shared router uses the OTHER product type,
 * and one test builds a second router to show that the product type changes a mapping.
 */
package ru.evtatia.sdk.auth.router.auth

import org.junit.Assert.assertEquals
import org.junit.Test
import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime
import ru.evtatia.sdk.auth.api.login.model.LoginProcessEnterPassword
import ru.evtatia.sdk.auth.api.login.model.LoginProcessFailure
import ru.evtatia.sdk.auth.api.model.Account
import ru.evtatia.sdk.auth.api.model.ErrorContactTechnicalSupport
import ru.evtatia.sdk.auth.api.model.ErrorInvalidOauthSecret
import ru.evtatia.sdk.auth.api.model.ErrorOauthAccountNotConnected
import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcessSuccess
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcessEnterEmail
import ru.evtatia.sdk.auth.router.AuthRoute

class AuthProcessRouterTest {
    private val at = OffsetDateTime.parse("2026-12-17T12:00:00Z")
    private val router = AuthProcessRouter(Config.ProductType.OTHER)

    @Test
    fun loginStepsMapToTheirScreensWithTheProcessFields() {
        val account = Account("u1", "user")
        // The route copies the process id, sets ProcessType.LOGIN, wraps the time, keeps the
        // account, and carries addToBackStack = false as the last argument.
        assertEquals(
            AuthRoute.PasswordEnter("p1", ProcessType.LOGIN, WrappedOffsetDateTime(at), account, false),
            router.mapProcess(LoginProcessEnterPassword("p1", at, account, addToBackStack = false)),
        )
    }

    @Test
    fun loginFailuresSplitByError() {
        // One failure type splits by its error: "not connected" gives OauthNotFound carrying the
        // error, an invalid secret gives the OauthFailure object, and any other error, such as
        // contact support, gives AuthFinishingFailure.
        assertEquals(AuthRoute.OauthNotFound("p1", ErrorOauthAccountNotConnected), router.mapProcess(LoginProcessFailure("p1", ErrorOauthAccountNotConnected)))
        assertEquals(AuthRoute.OauthFailure, router.mapProcess(LoginProcessFailure("p1", ErrorInvalidOauthSecret)))
        assertEquals(AuthRoute.AuthFinishingFailure(ErrorContactTechnicalSupport), router.mapProcess(LoginProcessFailure("p1", ErrorContactTechnicalSupport)))
    }

    @Test
    fun recoverySuccessFinishesOnlyForWebbankirElseReturnsToLogin() {
        val success = PasswordRecoveryProcessSuccess("p1", at)
        // With this product type, a successful recovery ends at PasswordFinish.
        assertEquals(AuthRoute.PasswordFinish(ProcessType.PASSWORD_RECOVERY), AuthProcessRouter(Config.ProductType.WEBBANKIR).mapProcess(success))
        // With OTHER, the same success returns to LoginEnter under PASSWORD_RECOVERY with
        // passwordRecoverySuccess set, keeping the process id and time.
        assertEquals(AuthRoute.LoginEnter("p1", ProcessType.PASSWORD_RECOVERY, WrappedOffsetDateTime(at), passwordRecoverySuccess = true), router.mapProcess(success))
    }

    @Test
    fun registrationEmailStepOffersAccountsOnlyWhenThereAreSome() {
        // An empty account list gives plain EmailEnter with the prefilled email, and a non-empty
        // list gives SelectAccount carrying the accounts and the same email.
        assertEquals(AuthRoute.EmailEnter("p1", ProcessType.REGISTRATION, prefilledEmail = "a@b.c"), router.mapRegistrationProcess(RegistrationProcessEnterEmail("p1", "a@b.c", emptyList())))
        val accounts = listOf(Account("u1", "user"))
        assertEquals(
            AuthRoute.SelectAccount("p1", ProcessType.REGISTRATION, accounts, prefilledEmail = "a@b.c"),
            router.mapRegistrationProcess(RegistrationProcessEnterEmail("p1", "a@b.c", accounts)),
        )
    }

    @Test(expected = IllegalArgumentException::class)
    fun aProcessOfNoKnownFamilyThrows() {
        // An anonymous AuthProcess that has only the base interface's members is rejected with
        // IllegalArgumentException instead of being mapped to a default route.
        router.mapProcess(object : ru.evtatia.sdk.auth.api.AuthProcess {
            override val id = "p1"
            override val addToBackStack = true
        })
    }
}
