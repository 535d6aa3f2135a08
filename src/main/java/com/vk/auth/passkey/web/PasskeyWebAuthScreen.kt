package com.vk.auth.passkey.web

/** The web page that a passkey check falls back to: the sign-in, or the account's restore. */
enum class PasskeyWebAuthScreen(val path: String) {
    AUTH("passkey"), RESTORE("restore");

    companion object {
        fun of(isRestore: Boolean): PasskeyWebAuthScreen = if (isRestore) RESTORE else AUTH
    }
}
