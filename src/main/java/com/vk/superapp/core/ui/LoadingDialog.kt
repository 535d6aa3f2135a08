package com.vk.superapp.core.ui

import android.app.Dialog
import android.os.Handler
import android.os.Looper

/** A progress [dialog] that a screen shows while a request runs, once it has run [showDelayMs]. */
class LoadingDialog(private val dialog: Dialog, private val showDelayMs: Long = 0L) {
    private val handler = Handler(Looper.getMainLooper())
    private val showNow = Runnable { if (!dialog.isShowing) dialog.show() }

    fun show() {
        if (showDelayMs > 0) handler.postDelayed(showNow, showDelayMs) else showNow.run()
    }

    fun dismiss() {
        handler.removeCallbacks(showNow)
        if (dialog.isShowing) dialog.dismiss()
    }

    /** The screen leaves its activity: the dialog goes with it. */
    fun release() = dismiss()

    // What runs when the user cancels the dialog, and the release under the name the passkey screen uses
    fun setOnCancelListener(action: () -> Unit) = dialog.setOnCancelListener { action() }

    fun destroy() = release()
}
