package com.vk.auth.external

import androidx.fragment.app.FragmentActivity
import com.vk.core.extensions.wrapProgress
import io.reactivex.rxjava3.core.Single

/** The screen that starts the external sign-in: its errors and its progress show in [activity]. */
open class ExternalAuthView(private val activity: FragmentActivity) {
    val commonErrorHost: FragmentActivity get() = activity

    open fun <T : Any> wrapProgress(single: Single<T>): Single<T> = single.wrapProgress(activity)
}
