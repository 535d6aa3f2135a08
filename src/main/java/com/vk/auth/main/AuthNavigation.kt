package com.vk.auth.main

/**
 * The steps that a screen asks the router for.
 */
object AuthNavigation {
    /** The confirmation of [phoneNumber] ([isSmsAllowed]: the code may go by SMS). */
    class ValidatePhone(val isSmsAllowed: Boolean, val phoneNumber: String?)
}
