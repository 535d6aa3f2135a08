/*
 * Builds the sheet's whole content in code from the Params the fragment hands over. A vertical
 * LinearLayout gets its children in a fixed order: the 1 dp header shadow, then the header icons,
 * title, message, buttons and info note, then the custom view, then the rows list. After
 * setContentView, the init block applies the behaviour settings (width, state, dragging, hiding)
 * and the window flags. The scroll listener is given both the list and this dialog, so it can
 * reach the public headerShadow.
 */
package com.vk.core.ui.bottomsheet

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.vk.core.extensions.resolveColor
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
        // isInvisible hides the view but keeps its 1 dp of space, so showing it later does not
        // move the content below.
        isInvisible = true
    }

    init {
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // Added first so it sits above every other child; the 1 dp height is converted to pixels.
        root.addView(headerShadow, ViewGroup.LayoutParams.MATCH_PARENT, Screen.dp(1))
        // The custom view and the list are added after this call, so they always appear below the
        // buttons and the info note.
        addContent(root, params)
        params.customView?.let { root.addView(it) }
        // A maxWidth of 0 or less leaves the behaviour's default width.
        if (params.maxWidth > 0) behavior.maxWidth = params.maxWidth
        if (params.expanded) behavior.state = com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
        params.adapter?.let { adapter ->
            val recycler = RecyclerView(context).apply {
                layoutManager = LinearLayoutManager(context)
                this.adapter = adapter
                // A divider goes between the rows only when hasSeparateItems is set.
                if (params.hasSeparateItems) {
                    addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
                }
            }
            recycler.addOnScrollListener(SeparatorScrollListener(recycler, this))
            root.addView(recycler, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // Runs after every child is in place; the dialog places root inside its own sheet
        // container.
        setContentView(root)
        // The sheet's own look and behaviour.
        params.behaviorParams?.let { behavior.skipCollapsed = it.skipCollapsed }
        // The background, and with it cornersRadius, applies only when a colour was given. The
        // radii come in x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so only the top corners are rounded: a radius of 24 gives
        // [24,24,24,24,0,0,0,0], used as pixels.
        params.backgroundColor?.let { color ->
            root.background = android.graphics.drawable.GradientDrawable().apply {
                setColor(color)
                val r = params.cornersRadius.toFloat()
                cornerRadii = floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f)
            }
        }
        behavior.isDraggable = params.draggable
        // Any non-null offset makes the sheet hideable; this class does not read the offset's
        // value.
        if (params.dismissEdgeOffset != null) behavior.isHideable = true
        params.insetsListener?.let { listener -> androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(root, listener) }
        // When the window is null, neither flag is applied.
        window?.let { window ->
            if (params.fullscreen) window.addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN)
            if (params.hideNavigationBar) androidx.core.view.WindowCompat.getInsetsController(window, window.decorView)
                .hide(androidx.core.view.WindowInsetsCompat.Type.navigationBars())
        }
    }

    private fun addContent(root: LinearLayout, params: ModalBottomSheet.Params) {
        // For example, with contentPaddingDp 16 at density 2, the left, right and bottom each get
        // 32 px. The top padding stays 0, so the shadow touches the top edge.
        root.setPadding(Screen.dp(params.contentPaddingDp), 0, Screen.dp(params.contentPaddingDp), Screen.dp(params.contentPaddingDp))
        // A header is built only for a visible start icon or for an end icon.
        if ((params.icon != null && params.iconVisible) || params.endIcon != null) {
            val header = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
            // The zero width with weight 1 fills the row and pushes the end icon to the far end,
            // even when no start drawable is shown.
            header.addView(ImageView(context).apply { setImageDrawable(params.icon.takeIf { params.iconVisible }) },
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            params.endIcon?.let { icon ->
                header.addView(ImageView(context).apply {
                    setImageDrawable(icon)
                    // Without an action the sheet dismisses itself; with one, only the action
                    // runs.
                    setOnClickListener { params.onEndIconClick?.invoke() ?: dismiss() }
                })
            }
            root.addView(header)
        }
        (params.title ?: params.titleRes.takeIf { it != 0 }?.let { context.getString(it) })?.let { title ->
            root.addView(TextView(context).apply { text = title; textSize = 20f; centerIf(params.centered) })
        }
        (params.message ?: params.messageRes.takeIf { it != 0 }?.let { context.getString(it) })?.let { message ->
            root.addView(TextView(context).apply { text = message; centerIf(params.centered) })
        }
        // The positive button always sits above the action button.
        params.positiveButton?.let { (text, action) -> root.addView(button(text, action)) }
        params.actionButton?.let { (text, action) ->
            root.addView(button(text, action).apply {
                // A colorAttr of 0 keeps the button's default text colour.
                if (params.actionButtonColorAttr != 0) setTextColor(context.resolveColor(params.actionButtonColorAttr))
            })
        }
        params.info?.let { info ->
            root.addView(TextView(context).apply {
                text = info
                // The icon goes on the start side, which follows layout direction; a null icon
                // shows nothing.
                setCompoundDrawablesRelativeWithIntrinsicBounds(params.infoIcon, null, null, null)
            })
        }
    }

    private fun button(text: Int, action: () -> Unit) = Button(context).apply {
        setText(text)
        setOnClickListener {
            // Each button built here dismisses the sheet first and then runs its action.
            dismiss()
            action()
        }
    }

    companion object {
        /** Scroll offset up to which the header shadow stays hidden. */
        const val scrollThreshold = 0
    }
}

private fun TextView.centerIf(centered: Boolean) {
    // A false value leaves the view's existing gravity as it is; it does not reset it.
    if (centered) gravity = android.view.Gravity.CENTER_HORIZONTAL
}
