package com.vk.auth.restore

/**
 * Why the account's restore was opened.
 */
sealed class RestoreReason {
    /** The user forgot the password of [login], on the screen [navValue]. */
    class ForgetPassword(val login: String?, val serviceToken: String?, val navValue: RestoreNavValue) : RestoreReason()
}
