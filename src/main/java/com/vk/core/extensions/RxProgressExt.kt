package com.vk.core.extensions

import android.app.ProgressDialog
import android.content.Context
import io.reactivex.rxjava3.core.Single

/** Shows a progress dialog in [context] from the subscription until the source ends or is disposed. */
@Suppress("DEPRECATION")
fun <T : Any> Single<T>.wrapProgress(context: Context): Single<T> {
    var dialog: ProgressDialog? = null
    return doOnSubscribe { dialog = ProgressDialog.show(context, null, null, true, false) }
        .doFinally { dialog?.dismiss() }
}
