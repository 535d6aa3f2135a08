/*
 * Singleton function that accepts any RecyclerViewState and does nothing with it.
 */
package com.vk.core.ui.bottomsheet.internal

import com.vk.core.ui.adapter.RecyclerViewState

internal object ParamsNoOpRecyclerStateLambda : Function1<RecyclerViewState, Unit> {
    override fun invoke(state: RecyclerViewState) = Unit
}
