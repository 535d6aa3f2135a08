// Stand-in for the VK API SDK's utilities (not served): the MD5 digest that the kit hashes device ids with.
package com.vk.api.sdk.utils

import java.security.MessageDigest

object VKUtils {
    object MD5 {
        /** The lower-case hex MD5 of [text]'s UTF-8 bytes. */
        fun hash(text: String): String =
            MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
