package com.vk.superapp.browser.ui

import com.vk.superapp.core.utils.WebLogger

/**
 * Stateless, so one object logs through WebLogger.e for every caller.
 */
private object ErrorLogger : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        WebLogger.e(e)
    }
}
