/*
 * Shows or hides the dialog's header shadow based on how far the RecyclerView is scrolled. The
 * shadow is invisible while the vertical scroll offset is at or below
 * ModalBottomSheetDialog.scrollThreshold. onScrolled adds dy to the offset at once and starts a
 * runnable that re-reads the exact offset about every 16 ms. onScrollStateChanged stops that
 * repeating and re-reads the offset.
 */
package com.vk.core.ui.bottomsheet

import android.os.Handler
import android.os.Looper
import androidx.core.view.isInvisible
import androidx.recyclerview.widget.RecyclerView

internal class SeparatorScrollListener(
    private val recycler: RecyclerView,
    private val dialog: ModalBottomSheetDialog
) : RecyclerView.OnScrollListener() {
    private var scrolling: Boolean = false
    /**
     * A running estimate: dy values are added up and then replaced whenever
     * computeVerticalScrollOffset is read.
     */
    private var scrollOffset: Int = 0

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val shadowUpdater = Runnable {
        updateShadow()
    }

    private fun updateShadow() {
        scrollOffset = recycler.computeVerticalScrollOffset()
        dialog.headerShadow.isInvisible = scrollOffset <= ModalBottomSheetDialog.scrollThreshold
        // Once scrolling is cleared, the pending update runs one last time and does not post
        // again.
        if (scrolling) {
            mainHandler.postDelayed(shadowUpdater, 16L) // 16ms ~ 60fps
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)

        // Any state change, including the start of a new drag, clears the flag; the next
        // onScrolled sets it again.
        scrolling = false
        scrollOffset = recycler.computeVerticalScrollOffset()
        dialog.headerShadow.isInvisible = scrollOffset <= ModalBottomSheetDialog.scrollThreshold
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        scrollOffset += dy
        // Removing before posting keeps only one update pending, however many onScrolled calls
        // arrive.
        mainHandler.removeCallbacks(shadowUpdater)
        scrolling = true
        mainHandler.postDelayed(shadowUpdater, 16L) // 16ms ~ 60fps

        dialog.headerShadow.isInvisible = scrollOffset <= ModalBottomSheetDialog.scrollThreshold
    }
}
