/*
 * Makes the two PKCE values: a verifier from random bytes and a challenge from its SHA-256, both
 * in base64url without padding.
 */
package com.vk.superapp.core.utils

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom

/** PKCE (RFC 7636): a random code verifier and its S256 challenge. */
object PkceUtils {
    private const val FLAGS = Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING

    /**
     * 32 random bytes encode to 43 characters, the RFC's minimum verifier length.
     */
    fun generateCodeVerifier(random: SecureRandom): String =
        Base64.encodeToString(ByteArray(32).also(random::nextBytes), FLAGS)

    fun generateCodeChallenge(codeVerifier: String): String =
        Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(codeVerifier.toByteArray(Charsets.US_ASCII)), FLAGS)
}
