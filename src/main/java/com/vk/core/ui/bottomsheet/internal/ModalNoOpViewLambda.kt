/*
 * Singleton View function that ignores its view and does nothing.
 */
package com.vk.core.ui.bottomsheet.internal

import android.view.View

internal object ModalNoOpViewLambda : Function1<View, Unit> {
    override fun invoke(view: View) = Unit
}
