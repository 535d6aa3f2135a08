package com.vk.auth.credentials

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.vk.superapp.api.dto.auth.VkAuthCredentials

/**
 * The device's saved-credentials service that the client hands in (for example a password manager).
 */
interface CredentialsManager {

    /** The loader of saved credentials for the sign-in screen [fragment]. */
    fun createLoader(fragment: Fragment): CredentialsLoader

    /** The saver of a sign-in's credentials for the sign-in host [activity]. */
    fun createSaver(activity: Activity): CredentialsSaver

    /**
     * Offers to save [credential]: the service's prompt answers the host under [requestCode];
     * [onSuccess] runs when saved without asking, [onFail] when it can't be offered.
     */
    interface CredentialsSaver {
        fun save(requestCode: Int, credential: VkAuthCredentials, onSuccess: () -> Unit, onFail: (Throwable) -> Unit)
    }

    /**
     * Asks the service for saved credentials: a picked hint comes back to the screen under
     * [hintRequestCode], a sign-in without asking under [autoCompleteRequestCode]; credentials known
     * at once go to [onCredentials].
     */
    interface CredentialsLoader {
        /** As [loadCredentials], where only found credentials matter. */
        fun request(hintRequestCode: Int, autoCompleteRequestCode: Int, onCredentials: (VkAuthCredentials) -> Unit) =
            loadCredentials(hintRequestCode, autoCompleteRequestCode, object : CredentialsCallback {
                override fun onAuthCredentialsFound(credentials: VkAuthCredentials) = onCredentials(credentials)

                override fun onAuthCredentialsNotProvided() = Unit
            })

        /** The credentials in the service's result [data], if any. */
        fun credentialsFrom(data: Intent): VkAuthCredentials? = parseCredentials(data)

        /** As [request]; the service's answer goes to [callback], also when it has none. */
        fun loadCredentials(hintRequestCode: Int, autoCompleteRequestCode: Int, callback: CredentialsCallback)

        fun parseCredentials(data: Intent): VkAuthCredentials?
    }

    /** The saved-credentials service's answer. */
    interface CredentialsCallback {
        fun onAuthCredentialsFound(credentials: VkAuthCredentials)

        fun onAuthCredentialsNotProvided()
    }
}
