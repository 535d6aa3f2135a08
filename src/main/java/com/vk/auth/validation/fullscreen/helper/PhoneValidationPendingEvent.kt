/*
 * Holds the final outcome of phone validation, either a completed result or an error reason, as a
 * Parcelable value that can be saved and delivered later. Calling notifyListener hands its payload
 * to the callbacks reached through AuthLib.notifyCallbacks.
 */
package com.vk.auth.validation.fullscreen.helper

import android.os.Parcelable
import com.vk.auth.main.AuthLib
import com.vk.auth.validation.VkPhoneValidationCompleteResult
import com.vk.auth.validation.VkPhoneValidationErrorReason
import kotlinx.parcelize.Parcelize

/**
 * Отложенное событие завершения проверки телефона, которое рассылается слушателям [AuthLib]
 */
sealed interface PhoneValidationPendingEvent : Parcelable {
    /**
     * Nothing is delivered until this is called.
     */
    fun notifyListener()

    @Parcelize
    class Success(val result: VkPhoneValidationCompleteResult) : PhoneValidationPendingEvent {
        override fun notifyListener() {
            AuthLib.notifyCallbacks { listener ->
                listener.onPhoneValidationCompleted(result)
            }
        }
    }

    @Parcelize
    class Error(val reason: VkPhoneValidationErrorReason) : PhoneValidationPendingEvent {
        override fun notifyListener() {
            AuthLib.notifyCallbacks { listener ->
                listener.onPhoneValidationError(reason)
            }
        }
    }
}
