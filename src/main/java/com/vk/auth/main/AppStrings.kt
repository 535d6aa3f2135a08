package com.vk.auth.main

/**
 * Strings that the client puts in place of the library's on the sign-in screens; an empty map keeps the library's.
 */
class AppStrings(val overrides: Map<String, String>) {
    companion object {
        fun default(): AppStrings = AppStrings(emptyMap())
    }
}
