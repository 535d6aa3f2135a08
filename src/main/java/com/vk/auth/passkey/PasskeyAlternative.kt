package com.vk.auth.passkey

/** What the passkey check offers in place of the passkey. */
enum class PasskeyAlternative {
    PASSWORD_ONLY, PHONE, PASSWORD, RESTORE, METHOD_SELECTOR;

    // The alternative that the server's passkey data names (the method selector if none)
    companion object {
        /** With no other way offered ([noAlternative]) only the restore is left, else the method selector. */
        fun from(noAlternative: Boolean): PasskeyAlternative = if (noAlternative) RESTORE else METHOD_SELECTOR

        fun from(passkeyData: String): PasskeyAlternative = entries.firstOrNull { it.name.equals(passkeyData, ignoreCase = true) } ?: METHOD_SELECTOR
    }
}
