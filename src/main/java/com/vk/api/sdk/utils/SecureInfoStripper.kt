package com.vk.api.sdk.utils

/**
 * Masks the values of secret keys (tokens, secrets, signatures, passwords) in text that goes to the log,
 * in query (`key=value`) and JSON (`"key":"value"`) form.
 */
class SecureInfoStripper(private val keys: Collection<String>) {

    private val patterns: List<Regex> = keys.flatMap {
        val key = Regex.escape(it)
        listOf(
            Regex("($key=)[^&\\s\"]+"),
            Regex("(\"$key\"\\s*:\\s*\")[^\"]*")
        )
    }

    fun strip(text: String?): String? {
        if (text == null) return null
        return patterns.fold(text) { acc, regex -> regex.replace(acc) { it.groupValues[1] + HIDDEN } }
    }

    companion object {
        const val HIDDEN = "<HIDE>"

        private val default by lazy {
            SecureInfoStripper(listOf("access_token", "client_secret", "sign", "exchange_token", "password", "secret"))
        }

        fun default(): SecureInfoStripper = default
    }
}
