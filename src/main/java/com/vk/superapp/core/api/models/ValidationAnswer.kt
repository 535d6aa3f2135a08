package com.vk.superapp.core.api.models

/**
 * The server's request for a second factor: how it is checked ([validationType]), in which session
 * ([validationSid]), where the code goes ([phoneMask], the [deviceName] of an app that shows it, or
 * the page at [validationUrl]) and how long it is.
 */
interface ValidationAnswer {
    val validationType: ValidationType?
    val validationSid: String
    val phoneMask: String
    val codeLength: Int
    val deviceName: String?
    val validationUrl: String
    val isSignUp: Boolean
    val validationExtras: Map<String, String>
}
