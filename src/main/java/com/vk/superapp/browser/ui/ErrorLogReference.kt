/*
 * Forwards each Throwable it receives to the wrapped logger's logThrowable.
 */
package com.vk.superapp.browser.ui

import com.vk.superapp.core.utils.WebLogger

private class ErrorLogReference(private val logger: WebLogger) : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        logger.logThrowable(p1)
    }
}
