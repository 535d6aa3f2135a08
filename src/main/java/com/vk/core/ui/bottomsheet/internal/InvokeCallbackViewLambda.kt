/*
 * Wraps a no-argument callback as a View function, ignoring the view.
 */
package com.vk.core.ui.bottomsheet.internal

import android.view.View

internal class InvokeCallbackViewLambda(
    val callback: () -> Unit,
) : Function1<View, Unit> {

    override operator fun invoke(view: View) {
        callback.invoke()
    }
}
