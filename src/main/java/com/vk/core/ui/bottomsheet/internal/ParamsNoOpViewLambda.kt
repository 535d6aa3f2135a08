/*
 * Singleton View function that accepts any view and does nothing.
 */
package com.vk.core.ui.bottomsheet.internal

import android.view.View

internal object ParamsNoOpViewLambda : Function1<View, Unit> {
    override fun invoke(view: View) = Unit
}
