package com.vk.superapp.browser.ui

import com.vk.superapp.core.utils.WebLogger

/**
 * Stateless, so one object logs through WebLogger.logThrowable for every caller.
 */
private object ErrorLogger : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        WebLogger.logThrowable(e)
    }
}
