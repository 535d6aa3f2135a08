package com.vk.superapp.browser.internal.utils

import com.vk.superapp.browser.ui.VkBrowserView
import io.reactivex.rxjava3.disposables.Disposable

/** The request is disposed when the page's view goes; with no view it runs on its own. */
fun Disposable.attach(view: VkBrowserView?): Disposable = also { view?.disposables?.add(it) }

fun Disposable.disposeOnDetach(view: VkBrowserView?): Disposable = attach(view)

object DisposableExtensions {
    fun addTo(disposable: Disposable, view: VkBrowserView?): Disposable = disposable.attach(view)
}
