package com.vk.auth.passkey

import com.vk.auth.passkey.web.PasskeyWebAuthScreen

/**
 * A passkey check of [login] in session [sid]; [alternativeAuth] is offered instead, and
 * [webAuthScreen] is the page that the check falls back to.
 */
class PasskeyCheckInfo(
    val login: String,
    val sid: String,
    val alternativeAuth: PasskeyAlternative,
    val webAuthScreen: PasskeyWebAuthScreen,
    val isPhoneLogin: Boolean
)
