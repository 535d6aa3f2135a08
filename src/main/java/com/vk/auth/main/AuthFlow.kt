package com.vk.auth.main

import com.vk.superapp.core.utils.VKCLogger

/** The steps of a sign-in or sign-up as the log follows them. */
object AuthFlow {
    fun trackPhone(phone: String, isSignUp: Boolean) =
        VKCLogger.debug("[AuthFlow] ${if (isSignUp) "sign-up" else "sign-in"} with a phone of ${phone.length} characters")

    fun finishStep(screen: AuthStatSender.Screen) = VKCLogger.debug("[AuthFlow] $screen: done")

    fun failStep(screen: AuthStatSender.Screen, error: Throwable) = VKCLogger.debug("[AuthFlow] $screen: ${error.javaClass.simpleName}")
}
