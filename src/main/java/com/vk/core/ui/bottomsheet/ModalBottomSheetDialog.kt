package com.vk.core.ui.bottomsheet

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.isInvisible
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.vk.core.util.Screen

/**
 * The sheet's dialog: a header shadow over the list of rows, shown once the list is scrolled.
 */
internal class ModalBottomSheetDialog(
    context: Context,
    theme: Int,
    params: ModalBottomSheet.Params
) : BottomSheetDialog(context, theme) {

    val headerShadow: View = View(context).apply {
        setBackgroundColor(Color.LTGRAY)
        isInvisible = true
    }

    init {
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        root.addView(headerShadow, ViewGroup.LayoutParams.MATCH_PARENT, Screen.dp(1))
        params.adapter?.let { adapter ->
            val recycler = RecyclerView(context).apply {
                layoutManager = LinearLayoutManager(context)
                this.adapter = adapter
                if (params.hasSeparateItems) {
                    addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
                }
            }
            recycler.addOnScrollListener(SeparatorScrollListener(recycler, this))
            root.addView(recycler, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        setContentView(root)
    }

    companion object {
        /** Scroll offset up to which the header shadow stays hidden. */
        const val scrollThreshold = 0
    }
}
