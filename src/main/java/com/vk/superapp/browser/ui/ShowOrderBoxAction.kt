/*
 * Starts the order step: the dialog is put into its loading state first, then the view requests
 * the order for this application using the dialog and order id provider.
 */
package com.vk.superapp.browser.ui

import com.vk.superapp.api.dto.app.WebApiApplication
import com.vk.superapp.browser.internal.bridges.js.features.ShowOrderBoxFeature.OrderIdProvider
import com.vk.superapp.core.ui.DialogConfig

private class ShowOrderBoxAction(
    private val dialog: DialogConfig,
    private val view: VkBrowserView,
    private val application: WebApiApplication,
    private val orderIdProvider: OrderIdProvider
) : () -> Unit {
    override fun invoke() {
        dialog.showLoading()
        view.requestOrder(dialog, application, orderIdProvider)
    }
}
