package com.vk.superapp.browser.ui

import io.reactivex.rxjava3.disposables.CompositeDisposable

/** The screen that shows a mini app's page, as the page's handlers reach it through the presenter. */
interface VkBrowserView {
    /** The page's running requests: disposed when the page goes. */
    val disposables: CompositeDisposable

    // superapp: the app's action menu, less the actions the page disabled (by name).
    fun showActionMenu(disabledActions: List<String>)
}
