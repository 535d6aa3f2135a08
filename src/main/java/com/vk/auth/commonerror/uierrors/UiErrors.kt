package com.vk.auth.commonerror.uierrors

/**
 * The errors that a screen offers a retry for.
 */
object UiErrors {
    /** An error as the user reads it. */
    class UiError(val message: String)
}
