package com.vk.superapp.core.ui

import android.app.Dialog

/** A progress dialog shown while a request runs. */
class LoadingDialog(private val dialog: Dialog) {
    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
