package com.vk.auth.main

/** How a sign-up starts. */
sealed class SignUpParams {
    /** From the login screen when [fromLogin], with [phone] typed in already (empty: none). */
    class Data(val fromLogin: Boolean, val phone: String) : SignUpParams()
}
