package com.vk.auth.main

/**
 * Opens the sign-up and validation screens.
 */
interface SignUpRouter {
    /**
     * A screen that asks for one part of the new user's data.
     */
    enum class DataScreen {
        NAME,
        BIRTHDAY,
        PASSWORD
    }
}
