/*
 * Runs AuthGetExchangeLoginDataCommand against a loopback MiniAppApiServer through a fresh
 * VKApiManager set as the API core's manager. It checks the user fields and the exchange token
 * that the command returns for a valid token. It also checks the refusal of an empty token. A
 * second test checks that a refused token passed to the command does not make the manager report
 * its signed-in user.
 */
package com.vk.superapp.api.internal.oauthrequests

import com.vk.api.sdk.VKApiConfig
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.ApiCredentials
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.core.SuperappApiCore
import com.vk.superapp.api.standin.MiniAppApiHttp
import com.vk.superapp.api.standin.MiniAppApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AuthGetExchangeLoginDataCommandTest {

    @Test
    fun givesTheUserAndItsExchangeTokenAndFailsWithoutAToken() {
        val server = MiniAppApiServer(UserId(42), "+70001112233").apply { firstName = "Ann"; photo100 = "https://127.0.0.1/ann.png" }
        MiniAppApiHttp(server).use { http ->
            System.setProperty("superapp.api.host", http.host)
            val manager = VKApiManager(VKApiConfig(RuntimeEnvironment.getApplication()))
            SuperappApiCore.apiManager = manager

            val args = AuthGetExchangeLoginDataCommand("tok", null, 0, 0L, true).execute(manager)
            assertEquals("Ann", args.firstName)
            // The title is the first name followed by a space, the server having no last name for
            // the user.
            assertEquals("Ann ", args.title)
            assertEquals("https://127.0.0.1/ann.png", args.avatar)
            // The returned token is a new exchange token, not the one passed in. The next line
            // shows that the boolean argument does not change it.
            assertNotEquals("tok", args.accessToken)
            assertEquals(args.accessToken, AuthGetExchangeLoginDataCommand("tok", null, 0, 0L, false).execute(manager).accessToken)

            // A new manager holding no credentials runs the command with an empty token, which the
            // server refuses with code 5.
            val refused = runCatching { AuthGetExchangeLoginDataCommand("", null, 0, 0L, false).execute(VKApiManager(VKApiConfig(RuntimeEnvironment.getApplication()))) }
            assertEquals(5, (refused.exceptionOrNull() as VKApiExecutionException).code)
        }
    }

    @Test
    fun aTokenOfItsOwnThatIsRefusedDoesNotReportTheSignedInUser() {
        // revoke("old") makes the server refuse the token "old".
        val server = MiniAppApiServer(UserId(42), "+70001112233").apply { revoke("old") }
        MiniAppApiHttp(server).use { http ->
            System.setProperty("superapp.api.host", http.host)
            val manager = VKApiManager(VKApiConfig(RuntimeEnvironment.getApplication()))
            SuperappApiCore.apiManager = manager
            // The manager holds "tok" for user 42, and the callback given to v collects every
            // credentials value it reports.
            manager.setCredentials(listOf(ApiCredentials("tok", null, 0, 0L, UserId(42))))
            val reported = ArrayList<ApiCredentials?>()
            manager.v { reported += it }

            runCatching { AuthGetExchangeLoginDataCommand("old", null, 0, 0L, false).execute(manager) }
            // The empty list shows that the refusal of "old" did not make the manager report
            // anything about the user it holds.
            assertTrue(reported.isEmpty())
        }
    }
}
