package com.vk.auth.commonerror.delegate

/**
 * How a screen shows the errors that it leaves unhandled, in place of the handler's default.
 */
class CommonErrorDelegate(val showError: ((Throwable) -> Unit)? = null)
