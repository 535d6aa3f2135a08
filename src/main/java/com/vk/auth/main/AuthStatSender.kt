package com.vk.auth.main

import com.vk.superapp.core.utils.VKCLogger

/**
 * Sends the sign-in screens' statistics.
 */
interface AuthStatSender {

    /** [element] of [screen] was used, with the screen in [status]. */
    fun send(screen: Screen, status: Status, element: Element)

    // The code request of a sign-in's second factor went through, or failed
    fun onValidatePhoneSuccess() = VKCLogger.debug("[AuthStat] validate phone: success")

    fun onValidatePhoneError() = VKCLogger.debug("[AuthStat] validate phone: error")

    // The first screen of the sign-in host
    fun onLandingShown() = VKCLogger.debug("[AuthStat] landing shown")

    fun onExchangeUsersShown() = VKCLogger.debug("[AuthStat] exchange users shown")

    enum class Screen { LOGIN_PASSWORD, LOGIN, UNKNOWN, EXCHANGE_LOGIN, EXISTING_PROFILE, PASSWORD }

    enum class Status { LOGIN, EXCHANGE_LOGIN, DEFAULT }

    enum class Element { LOGIN_BUTTON, FORGOT_PASSWORD_BUTTON, AVATAR_BUTTON, CONTINUE_BUTTON, SIGN_UP_BUTTON,
        TERMS_LINK, PRIVACY_LINK, CHOOSE_COUNTRY_BUTTON }

    /** The sender used when the client gives none: the events go to the log. */
    object Default : AuthStatSender {
        override fun send(screen: Screen, status: Status, element: Element) {
            VKCLogger.debug("[AuthStat] $screen $status $element")
        }
    }

    // The forms that the "continue as" screen sends by.
    fun sendScreenEvent(screen: Screen, status: Status, element: Element) = send(screen, status, element)

    fun sendElementClick(screen: Screen, status: Status, element: Element) = send(screen, status, element)

    fun sendClick(screen: Screen, status: Status, element: Element) = send(screen, status, element)

    // The phone screen's events
    fun onPhoneValidated() = VKCLogger.debug("[AuthStat] phone validated")

    fun onScreenSuccess(screen: Screen) = VKCLogger.debug("[AuthStat] $screen: success")

    fun onError(error: Throwable) = VKCLogger.debug("[AuthStat] error: $error")

    fun onScreenError(screen: Screen, error: Throwable) = VKCLogger.debug("[AuthStat] $screen: error $error")

    fun onElementClick(screen: Screen, status: Status, element: Element) = send(screen, status, element)
}
