package com.vk.superapp.core.extensions

import android.app.AlertDialog
import android.content.Context
import android.widget.ProgressBar
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable

/**
 * Shows a progress dialog on [context] from subscription until the call ends or is disposed; the
 * results come on the main thread.
 */
fun <T : Any> Observable<T>.withProgress(context: Context): Observable<T> {
    var dialog: AlertDialog? = null
    return observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe {
            dialog = AlertDialog.Builder(context).setView(ProgressBar(context)).setCancelable(false).show()
        }
        .doFinally { dialog?.dismiss() }
}
