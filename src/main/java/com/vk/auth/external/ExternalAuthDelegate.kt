package com.vk.auth.external

import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.vk.core.extensions.wrapProgress
import com.vk.silentauth.SilentAuthInfo
import io.reactivex.rxjava3.core.Single

/**
 * The external sign-in's screen parts over [activity]: the progress dialog while a request runs and a
 * toast for an error. It shows no user, so a handed-over user changes nothing here.
 */
class ExternalAuthDelegate(private val activity: FragmentActivity) : ExternalAuthView {
    override fun getActivity(): FragmentActivity = activity

    override fun <T : Any> wrapSingle(single: Single<T>): Single<T> = single.wrapProgress(activity)

    override fun showError(error: String) {
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
    }

    override fun onSilentAuthInfo(info: SilentAuthInfo?) = Unit
}
