package com.vk.superapp.browser.internal.utils

import com.vk.superapp.browser.ui.VkBrowserView
import io.reactivex.rxjava3.disposables.Disposable

/** The VK Pay handler's name for [attach]. */
object DisposableExtensions {
    fun addTo(disposable: Disposable, view: VkBrowserView?): Disposable? = disposable.attach(view)
}
