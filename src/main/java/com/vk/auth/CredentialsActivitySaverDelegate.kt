/*
 * Holds back authentication and sign-up results while a credential-save prompt is in progress, and
 * delivers them to the activity once saving ends. saveCredentials starts the prompt and sets
 * savingStarted, and saveOrDeferSignUp stores a sign-up result instead of delivering it while that
 * flag is set. The save callbacks or onActivityResult then call flushPendingResults, which hands
 * everything to the activity and clears the state. The pending state is written to and read from
 * the instance Bundle, and restoreState must run before saveCredentials because it creates the
 * saver.
 */
package com.vk.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.vk.auth.api.models.AuthResult
import com.vk.auth.credentials.CredentialsManager
import com.vk.auth.internal.AuthLibBridge
import com.vk.auth.main.SignUpData
import com.vk.registration.funnels.RegistrationFunnel
import com.vk.superapp.api.dto.auth.VkAuthCredentials
import com.vk.superapp.core.utils.VKCLogger

class CredentialsActivitySaverDelegate(private val activity: DefaultAuthActivity) {

    /**
     * Stays null when AuthLibBridge has no credentials manager, and then every save skips the
     * prompt.
     */
    private var credentialsSaver: CredentialsManager.CredentialsSaver? = null
    private var authResult: AuthResult? = null
    /**
     * True from the start of a save until the flush; while true, further saves are ignored and
     * sign-up results are held back.
     */
    private var savingStarted: Boolean = false

    /**
     * 0L together with a null signUpData means no sign-up result is pending.
     */
    private var userId: Long = 0L
    private var signUpData: SignUpData? = null

    /**
     * With no saved Bundle, the state starts empty: not saving, no pending results.
     */
    fun restoreState(savedInstanceState: Bundle?) {
        val credentialsManager = AuthLibBridge.credentialsManager
        credentialsSaver = credentialsManager?.createSaver(activity)
        savingStarted = savedInstanceState?.getBoolean(KEY_SAVING_STARTED) ?: false
        authResult = savedInstanceState?.getParcelable(KEY_AUTH_RESULT)
        userId = savedInstanceState?.getLong(KEY_USER_ID) ?: 0L
        signUpData = savedInstanceState?.getParcelable(KEY_SIGN_UP_DATA)
    }

    /**
     * While a save is running only the latest sign-up result is kept; a second call overwrites the
     * first.
     */
    fun saveOrDeferSignUp(userId: Long, signUpData: SignUpData) {
        if (savingStarted) {
            this.userId = userId
            this.signUpData = signUpData
        } else {
            activity.handleSignUpResult(userId, signUpData)
            this.signUpData = null
            this.userId = 0L
        }
    }

    fun saveCredentials(authResult: AuthResult) {
        if (savingStarted) return

        val credentialsSaver: CredentialsManager.CredentialsSaver? = credentialsSaver
        val credential: VkAuthCredentials? = authResult.credentials
        // Without credentials or a saver, the result goes straight to the activity and saving is
        // reported finished at once.
        if (credential == null || credentialsSaver == null) {
            // если нет credentials, то завершаемся без подтверждения
            activity.handleAuthResult(authResult)
            activity.onCredentialsSavingFinished()
            return
        }
        // The flag and the stored result are set before save is called, so a callback that fires
        // immediately still finds them to flush.
        savingStarted = true
        this.authResult = authResult
        RegistrationFunnel.trackSmartLockSaveSuggest()
        credentialsSaver.save(
            requestCode = REQUEST_CODE,
            credential = credential,
            onSuccess = {
                SuccessLogAction()
                if (savingStarted) flushPendingResults()
            },
            onFail = { throwable ->
                RegistrationFunnel.trackSmartLockSavingDeclined()
                VKCLogger.errorThrowable(throwable)
                flushPendingResults()
            }
        )
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the save prompt's result flushes results and is tracked.
        if (requestCode != REQUEST_CODE) return
        flushPendingResults()

        if (resultCode == Activity.RESULT_OK) {
            RegistrationFunnel.trackSmartLockSavingConfirmed()
        } else {
            RegistrationFunnel.trackSmartLockSavingDeclined()
        }
    }

    /**
     * The activity is told that saving finished before any held result is handed to it.
     */
    private fun flushPendingResults() {
        activity.onCredentialsSavingFinished()
        authResult?.let { result ->
            activity.handleAuthResult(result)
        }

        signUpData?.let { data ->
            activity.handleSignUpResult(userId, data)
        }

        // Clearing the state means a later callback or a repeated flush delivers nothing again.
        savingStarted = false
        authResult = null

        userId = 0L
        signUpData = null
    }

    /**
     * Stores all pending state so a recreated activity can still flush it through restoreState.
     */
    fun saveState(outState: Bundle) {
        outState.putBoolean(KEY_SAVING_STARTED, savingStarted)
        outState.putParcelable(KEY_AUTH_RESULT, authResult)

        outState.putLong(KEY_USER_ID, userId)
        outState.putParcelable(KEY_SIGN_UP_DATA, signUpData)
    }

    companion object {
        private const val KEY_SAVING_STARTED = "CredentialsActivitySaverDelegate_savingStarted"
        private const val KEY_AUTH_RESULT = "CredentialsActivitySaverDelegate_authResult"
        private const val KEY_USER_ID = "CredentialsActivitySaverDelegate_userId"
        private const val KEY_SIGN_UP_DATA = "CredentialsActivitySaverDelegate_signUpData"

        private const val REQUEST_CODE = 13573

        /**
         * An object rather than a lambda; on success it only records confirmation in the funnel.
         */
        private object SuccessLogAction : () -> Unit {
            override fun invoke() {
                RegistrationFunnel.trackSmartLockSavingConfirmed()
            }
        }
    }

}
