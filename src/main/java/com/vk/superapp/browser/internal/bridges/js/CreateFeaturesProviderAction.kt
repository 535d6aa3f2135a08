/*
 * Builds a new FeaturesProvider for the given presenter on every invoke and returns it typed as
 * Any.
 */
package com.vk.superapp.browser.internal.bridges.js

import com.vk.superapp.browser.internal.bridges.js.features.FeaturesProvider
import com.vk.superapp.browser.internal.delegates.BrowserPresenter

internal class CreateFeaturesProviderAction(private val presenter: BrowserPresenter) : () -> Any {
    override fun invoke(): Any = FeaturesProvider(presenter)
}
