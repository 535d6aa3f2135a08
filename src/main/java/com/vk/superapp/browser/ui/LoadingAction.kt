/*
 * Switches the wrapped browser view into its loading state whenever invoked.
 */
package com.vk.superapp.browser.ui

private class LoadingAction(private val view: VkBrowserView) : () -> Unit {
    override fun invoke() {
        view.setLoading(true)
    }
}
