/*
 * Singleton View function returning the exact view it is given.
 */
package com.vk.core.ui.bottomsheet.internal

import android.view.View

internal object ModalIdentityViewLambda : Function1<View, View> {
    override fun invoke(view: View): View = view
}
