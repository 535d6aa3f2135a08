/*
 * Builds an auth-session repository through SessionManagementImpl, using single-thread executors
 * and toggles read from mutable fields, and checks which stored sessions it returns. Plain JSON in
 * shared preferences is read when the unencrypted toggle is on, in both full and lite mode. Stores
 * that cannot be read give no sessions or UserId.DEFAULT, and each test waits for the matching
 * action in WebLogger's output.
 */
package com.vk.superapp.sessionmanagment.impl

import com.vk.api.sdk.utils.log.Logger
import com.vk.dto.common.id.UserId
import com.vk.superapp.core.utils.WebLogger
import com.vk.superapp.sessionmanagment.api.domain.SessionInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SessionManagementImplTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Registers a WebLogger logger for each test instance; it pushes every message, with null
     * stored as empty, into the queue that awaitEvent drains.
     */
    private val log = LinkedBlockingQueue<String>().also { queue ->
        WebLogger.addLogger(object : Logger {
            override fun log(level: Logger.LogLevel, message: String?, throwable: Throwable?) {
                queue += message.orEmpty()
            }
        })
    }

    private var useFile = false
    private var useUnencrypted = false

    /**
     * The first toggle is always true. The next two read useFile and useUnencrypted at each call,
     * and the last is fixed for each repository.
     */
    private fun repository(lite: Boolean) = SessionManagementImpl().createSessionManagement(
        app,
        SessionManagementImpl.ExecutorProviders(
            { Executors.newSingleThreadExecutor() },
            { Executors.newSingleThreadExecutor() },
            { Executors.newSingleThreadExecutor() },
            { Executors.newSingleThreadScheduledExecutor() }
        ),
        SessionManagementImpl.FeatureToggles({ true }, { useFile }, { useUnencrypted }, { lite })
    ).authSessionRepository

    private fun store(prefs: String, json: String) =
        app.getSharedPreferences(prefs, 0).edit().putString("sessions", json).commit()

    /**
     * Waits up to 5 seconds for each message and stops at the first one containing action=<name>.
     * A timed-out poll returns null, which ends the sequence and fails the assertion.
     */
    private fun awaitEvent(action: String) =
        assertNotNull("no $action event", generateSequence { log.poll(5, TimeUnit.SECONDS) }.firstOrNull { "action=$action" in it })

    @Test
    fun listsTheSessionsOfTheStorageTheTogglesChoose() {
        store("session_management_unencrypted", """[{"user_id":42,"webviewAccessToken":"a42","webviewRefreshToken":"r42"},{"user_id":7,"webviewAccessToken":"a7"}]""")
        useUnencrypted = true
        val repo = repository(lite = false)

        assertEquals(
            listOf(SessionInfo(UserId(42), "a42", "r42", null), SessionInfo(UserId(7), "a7", null, null)),
            repo.getSessions()
        )
        assertEquals(UserId(42), repo.getUserId())

        // Toggles are read at each call: the AES-encrypted preferences need the key store, which is not here.
        useUnencrypted = false
        app.getSharedPreferences("session_management_anonymous", 0).edit().putString("authorized_sessions", "AAAA").commit()
        assertEquals(UserId.DEFAULT, repo.getUserId())
        awaitEvent("key_provider_get_key")
        awaitEvent("encryption_error")
    }

    @Test
    fun liteModeFallsBackToPlainPrefsAndReportsAStoreItCannotRead() {
        store("session_management_lite_v2", """[{"user_id":5,"webviewAccessToken":"a5","exchange_token":"e5"}]""")
        useUnencrypted = true
        assertEquals(listOf(SessionInfo(UserId(5), "a5", null, "e5")), repository(lite = true).getSessions())

        // Malformed JSON in the lite store yields an empty list rather than an exception, and a
        // lite_read event is logged.
        store("session_management_lite_v2", "{broken")
        assertEquals(emptyList<SessionInfo>(), repository(lite = true).getSessions())
        awaitEvent("lite_read")
    }

    @Test
    fun anEncryptedFileThatCannotBeOpenedGivesNoSessions() {
        // A file whose content is not a valid encrypted file makes the file store return no
        // sessions.
        File(app.filesDir, "encrypted_authorized_sessions.json").writeText("x")
        useFile = true

        assertEquals(emptyList<SessionInfo>(), repository(lite = false).getSessions())
        awaitEvent("EF_create_encrypted_file_2")
        awaitEvent("EF_read")
    }
}
