package com.vk.auth.external

import androidx.fragment.app.FragmentActivity
import com.vk.silentauth.SilentAuthInfo
import io.reactivex.rxjava3.core.Single

/** The screen that starts the external sign-in: its errors and its progress show in [getActivity]. */
interface ExternalAuthView {
    fun getActivity(): FragmentActivity

    fun <T : Any> wrapSingle(single: Single<T>): Single<T>

    fun showError(error: String)

    /** The user that the external app handed over ([info]), or null for none. */
    fun onSilentAuthInfo(info: SilentAuthInfo?)
}

/** The plain external sign-in screen over [activity]. */
fun ExternalAuthView(activity: FragmentActivity): ExternalAuthView = ExternalAuthDelegate(activity)
