package com.vk.superapp.core.ui

import android.app.Dialog

/** A progress [dialog] that a screen shows while a request runs. */
class LoadingDialog(private val dialog: Dialog) {
    fun show() {
        if (!dialog.isShowing) dialog.show()
    }

    fun dismiss() {
        if (dialog.isShowing) dialog.dismiss()
    }

    /** The screen leaves its activity: the dialog goes with it. */
    fun release() = dismiss()
}
