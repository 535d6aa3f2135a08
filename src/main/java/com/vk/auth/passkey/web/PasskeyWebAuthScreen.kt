package com.vk.auth.passkey.web

import com.vk.auth.passkey.PasskeyAlternative

/** The web page that a passkey check falls back to: the sign-in, or the account's restore. */
enum class PasskeyWebAuthScreen(val path: String) {
    AUTH("passkey"), RESTORE("restore");

    companion object {
        fun of(isRestore: Boolean): PasskeyWebAuthScreen = if (isRestore) RESTORE else AUTH

        // vkauth: the restore page with no other way offered ([noAlternative])
        fun from(noAlternative: Boolean): PasskeyWebAuthScreen = of(noAlternative)

        // vkauth: the restore page where the server's passkey data offers only the restore
        fun from(passkeyData: String): PasskeyWebAuthScreen = of(PasskeyAlternative.from(passkeyData) == PasskeyAlternative.RESTORE)
    }
}
