/*
 * Checks how sign-in waits on the client's password manager. After a password sign-in the
 * credentials are offered for saving. The sign-in of user 42 ends only when the save prompt
 * returns RESULT_OK, when the save fails to start, or when the save completes at once. An
 * unrelated activity result leaves it waiting. The password manager lives in the companion because
 * the library reads it once, so its switches are reset in init.
 */
package com.vk.auth

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.vk.auth.common.R
import com.vk.auth.credentials.CredentialsManager
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.main.SignInTest
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.dto.auth.VkAuthCredentials
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CredentialsSaverTest : SignInTest() {
    // Before the base starts the sign-in: the library reads the client's service at its start.
    init {
        offered.clear()
        failSave = null
        savedAtOnce = false
        VkClientAuthLib.credentialsManagerProvider = { passwordManager }
    }

    /**
     * Enters the login and continues, then the password and continues; each idle lets the next
     * screen appear before its field is looked up.
     */
    private fun signIn(): Activity = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup().get().also {
        it.findViewById<EditText>(R.id.email_or_phone).setText("ann@example.org")
        it.findViewById<View>(R.id.continue_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        it.findViewById<EditText>(R.id.vk_password).setText("right-pass")
        it.findViewById<View>(R.id.continue_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun signInWaitsForTheSavePromptThenEnds() {
        val activity = signIn()
        // single() also proves that exactly one save was offered.
        assertEquals("ann@example.org", offered.single().login)
        assertEquals("right-pass", offered.single().password)
        // While the save prompt is open nothing is signed in and the host stays open.
        assertTrue(signedIn.isEmpty())
        assertFalse(activity.isFinishing)

        // Answers the prompt the saver started with RESULT_OK; the intent carries the request code
        // the library chose.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(UserId(42)), signedIn)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aSaveThatCantBeOfferedEndsTheSignInAtOnce() {
        // failSave makes save call onFail instead of starting the prompt.
        failSave = IllegalStateException("No saving here")
        val activity = signIn()
        assertEquals(listOf(UserId(42)), signedIn)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aSaveDoneWithoutAPromptEndsTheSignInAtOnce() {
        // savedAtOnce makes save return through onSuccess before any prompt or failure.
        savedAtOnce = true
        val activity = signIn()
        assertEquals("ann@example.org", offered.single().login)
        assertEquals(listOf(UserId(42)), signedIn)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anotherResultLeavesTheSignInWaiting() {
        val activity = signIn()
        val other = Intent("other")
        // A result for a request the library did not make must not end the waiting sign-in.
        @Suppress("DEPRECATION")
        activity.startActivityForResult(other, 16843)
        shadowOf(activity).receiveResult(other, Activity.RESULT_OK, null)
        assertTrue(signedIn.isEmpty())
    }

    /** Kept for the process: the library reads the client's service once. */
    private companion object {
        /**
         * Action of the save prompt intent; Robolectric only records its start.
         */
        const val ACTION_SAVE = "password.manager.SAVE"

        private val offered = mutableListOf<VkAuthCredentials>()
        private var failSave: Throwable? = null
        private var savedAtOnce = false

        /** The client's password manager: it has nothing saved and offers each save by its prompt, or saves at once. */
        private val passwordManager = object : CredentialsManager {
            // With nothing saved, the loader reports that no credentials were provided, so sign-in
            // goes through the screens.
            override fun createLoader(fragment: Fragment) = object : CredentialsManager.CredentialsLoader {
                override fun loadCredentials(hintRequestCode: Int, autoCompleteRequestCode: Int, callback: CredentialsManager.CredentialsCallback) =
                    callback.onAuthCredentialsNotProvided()

                override fun parseCredentials(data: Intent): VkAuthCredentials? = null
            }

            override fun createSaver(activity: Activity) = object : CredentialsManager.CredentialsSaver {
                // Records the offer first, then succeeds at once, fails with failSave, or starts
                // the prompt with the library's request code, in that order.
                override fun save(requestCode: Int, credential: VkAuthCredentials, onSuccess: () -> Unit, onFail: (Throwable) -> Unit) {
                    offered += credential
                    if (savedAtOnce) return onSuccess()
                    failSave?.let(onFail) ?: activity.startActivityForResult(Intent(ACTION_SAVE), requestCode)
                }
            }
        }
    }
}
