package com.vk.auth.base

import android.app.Activity
import android.widget.Toast

/**
 * A sign-in view that is no screen of its own (a sheet over [activity]): errors show as a toast there.
 */
open class BaseView(private val activity: Activity) : AuthView {
    override fun showErrorMessage(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    override fun showProgress(show: Boolean) = Unit
}
