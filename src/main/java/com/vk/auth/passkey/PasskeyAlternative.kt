package com.vk.auth.passkey

/** What the passkey check offers in place of the passkey. */
enum class PasskeyAlternative {
    PASSWORD_ONLY, PHONE, PASSWORD, RESTORE, METHOD_SELECTOR
}
