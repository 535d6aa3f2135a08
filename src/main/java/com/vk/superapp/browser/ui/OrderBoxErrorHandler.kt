/*
 * Handles a failed order-box flow by dismissing the order dialog first, then sending the web app a
 * SHOW_ORDER_BOX error built from the throwable.
 */
package com.vk.superapp.browser.ui

import com.vk.superapp.browser.internal.bridges.JsApiMethodType
import com.vk.superapp.core.errors.VkAppsErrors
import com.vk.superapp.core.ui.DialogConfig

private class OrderBoxErrorHandler(
    private val dialog: DialogConfig,
    private val view: VkBrowserView,
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        dialog.dismiss()
        view.browser.sendError(JsApiMethodType.SHOW_ORDER_BOX, VkAppsErrors.fromThrowable(e))
    }
}
