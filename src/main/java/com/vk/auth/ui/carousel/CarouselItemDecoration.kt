/*
 * Splits the 8 dp gap in half on each side of every item, and gives the first and last items a
 * full gap at the outer end.
 */
package com.vk.auth.ui.carousel

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vk.auth.utils.AuthUtils

/** Spaces the carousel's users evenly, with the same space at both ends. */
internal class CarouselItemDecoration(private val recycler: RecyclerView) : RecyclerView.ItemDecoration() {
    private val space = AuthUtils.dpToPx(8f).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = recycler.getChildAdapterPosition(view)
        // With 8 dp as 24 px, the first item gets 24 px on its left and the others get 12 px, so
        // neighbours sit 24 px apart.
        outRect.left = if (position == 0) space else space / 2
        outRect.right = if (position == state.itemCount - 1) space else space / 2
    }
}
