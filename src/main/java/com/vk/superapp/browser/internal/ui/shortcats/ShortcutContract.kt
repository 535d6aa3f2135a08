package com.vk.superapp.browser.internal.ui.shortcats

import com.vk.superapp.api.dto.app.ResolvingResult

/**
 * The shortcut screen as its presenter drives it.
 */
interface ShortcutView {
    fun requireAuth(appId: Long)

    fun hideError()

    fun showError()

    fun showApplication(resolvingResult: ResolvingResult)
}

interface ShortcutPresenterContract {
    fun start()

    fun retry()

    fun destroy()
}
