package com.vk.auth.passkey.web

import com.vk.auth.passkey.PasskeyAlternative

/** The web page that a passkey check falls back to: the sign-in, or the account's restore. */
enum class PasskeyWebAuthScreen(val path: String) {
    AUTH("passkey"), RESTORE("restore"),
    // The passkey check chosen instead of a password, with a code as its alternative.
    PASSKEY_OTP("passkey/otp");

    companion object {
        fun of(isRestore: Boolean): PasskeyWebAuthScreen = if (isRestore) RESTORE else AUTH

        // The restore page with no other way offered ([noAlternative])
        fun from(noAlternative: Boolean): PasskeyWebAuthScreen = of(noAlternative)

        // The restore page where the server's passkey data offers only the restore
        fun from(passkeyData: String): PasskeyWebAuthScreen = of(PasskeyAlternative.from(passkeyData) == PasskeyAlternative.RESTORE)
    }
}
