package com.vk.superapp.browser.internal.utils

import com.vk.superapp.browser.ui.VkBrowserView
import io.reactivex.rxjava3.disposables.Disposable

/** The request held by the page's [view] (disposed when the page goes); null when there is no view to hold it. */
fun Disposable.attach(view: VkBrowserView?): Disposable? = view?.let { it.disposables.add(this); this }

// The exchange-token handler's name for [attach].
fun Disposable.disposeOnDetach(view: VkBrowserView?): Disposable? = attach(view)
