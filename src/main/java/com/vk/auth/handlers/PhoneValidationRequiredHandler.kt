/*
 * Registers a one-shot AuthLib listener that resumes a sign-in after phone validation. On success
 * it rebuilds the auth state from the exception's login and sid and hands a new direct-auth
 * request to runAuth; on failure it calls onError.
 */
package com.vk.auth.handlers

import androidx.fragment.app.FragmentActivity
import com.vk.auth.api.models.AuthResult
import com.vk.auth.main.AuthCallback
import com.vk.auth.main.AuthLib
import com.vk.auth.main.VkAuthMetaInfo
import com.vk.auth.validation.VkPhoneValidationCompleteResult
import com.vk.auth.validation.VkPhoneValidationErrorReason
import com.vk.superapp.api.exceptions.AuthException
import com.vk.superapp.api.states.VkAuthState
import com.vk.superapp.bridges.superappApi
import com.vk.superapp.core.api.models.AuthAnswer
import io.reactivex.rxjava3.core.Observable

/**
 * Waits for the phone validation that a refused sign-in asked for: once the phone is confirmed the
 * sign-in runs again in the validation's session through [runAuth]; a failed validation ends it.
 */
class PhoneValidationRequiredHandler(
    private val activity: FragmentActivity,
    private val runAuth: (Observable<AuthResult>) -> Unit
) {
    fun handle(exception: AuthException.PhoneValidationRequiredException, authMetaInfo: VkAuthMetaInfo, onError: () -> Unit) {
        AuthLib.addListener(object : AuthCallback {
            override fun onPhoneValidationCompleted(result: VkPhoneValidationCompleteResult) {
                // Removed first, so each handle call reacts to one outcome only.
                AuthLib.removeListener(this)
                // A finishing activity gets no new sign-in.
                if (activity.isFinishing) return
                // No password is sent, and the sid is flagged as a phone sid.
                val authState = VkAuthState.create(exception.login, "", exception.sid, isPhoneSid = true)
                // A non-success answer is thrown as AuthAnswer.Error, so it reaches runAuth as a
                // stream error.
                runAuth(
                    superappApi.auth.directAuth(authState)
                        .map { if (it.isSuccess) it.toAuthResult() else throw AuthAnswer.Error(it) }
                        .toObservable()
                )
            }

            override fun onPhoneValidationError(reason: VkPhoneValidationErrorReason) {
                AuthLib.removeListener(this)
                onError()
            }
        })
    }
}
