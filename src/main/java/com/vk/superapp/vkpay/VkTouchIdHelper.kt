package com.vk.superapp.vkpay

import android.content.Context
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.os.CancellationSignal
import androidx.fragment.app.FragmentActivity

/**
 * The device's biometric check (the platform's prompt): success, an error of the prompt, or the
 * user's refusal (the cancel button or a cancel of the prompt).
 */
class VkTouchIdHelper private constructor(private val builder: Builder) {

    class Builder {
        internal var title: String = ""
        internal var subtitle: String = ""
        internal var onSuccess: () -> Unit = {}
        internal var onError: () -> Unit = {}
        internal var onFail: () -> Unit = {}

        fun setTitle(title: String) = apply { this.title = title }
        fun setSubtitle(subtitle: String) = apply { this.subtitle = subtitle }
        fun setSuccessCallback(callback: () -> Unit) = apply { onSuccess = callback }
        fun setErrorCallback(callback: () -> Unit) = apply { onError = callback }
        fun setFailCallback(callback: () -> Unit) = apply { onFail = callback }

        /** Without biometrics on the device the error callback runs at once. */
        fun authenticate(activity: FragmentActivity) = VkTouchIdHelper(this).authenticate(activity)
    }

    private fun authenticate(activity: FragmentActivity) {
        if (!hasBiometric(activity)) return builder.onError()
        val executor = activity.mainExecutor
        BiometricPrompt.Builder(activity)
            .setTitle(builder.title)
            .setSubtitle(builder.subtitle)
            .setNegativeButton(activity.getString(android.R.string.cancel), executor) { _, _ -> builder.onFail() }
            .build()
            .authenticate(CancellationSignal(), executor, object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) = builder.onSuccess()

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) =
                    if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED || errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED) builder.onFail()
                    else builder.onError()
            })
    }

    companion object {
        /** Whether the device can check the user's biometrics (the platform tells it from Android 10 on). */
        @JvmStatic
        fun hasBiometric(context: Context): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
            context.getSystemService(BiometricManager::class.java)?.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
    }
}
