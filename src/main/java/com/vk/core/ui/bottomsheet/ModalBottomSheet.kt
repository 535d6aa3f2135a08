package com.vk.core.ui.bottomsheet

import com.vk.core.ui.bottomsheet.contract.OnDialogButtonClickListener

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.vk.core.extensions.findActivity
import com.vk.core.ui.bottomsheet.BottomSheetTracking.Tracker
import com.vk.core.ui.bottomsheet.contract.OnClosedListener

/**
 * A bottom sheet that shows what its [Builder] was given.
 */
open class ModalBottomSheet : BottomSheetDialogFragment() {

    internal class Params(val tracker: Tracker?) {
        var themeId = 0
        var adapter: RecyclerView.Adapter<*>? = null
        var hasSeparateItems = false
        var onDismissListener: ((DialogInterface) -> Unit)? = null
        var onClosedListener: OnClosedListener? = null
        var icon: Drawable? = null
        var iconVisible = false
        var endIcon: Drawable? = null
        var onEndIconClick: (() -> Unit)? = null
        var titleRes = 0
        var message: CharSequence? = null
        var messageRes = 0
        var positiveButton: Pair<Int, () -> Unit>? = null
        var actionButton: Pair<Int, () -> Unit>? = null
        @AttrRes var actionButtonColorAttr = 0
        var contentPaddingDp = 0
        var customView: android.view.View? = null
        var expanded = false
        var maxWidth = 0
        var centered = false

        // The sheet's own look and behaviour (the personal discount sheet).
        var behaviorParams: com.vk.core.ui.bottomsheet.internal.SheetBehaviorParams? = null
        var backgroundColor: Int? = null
        var cancelable = true
        var draggable = true
        var dismissEdgeOffset: Int? = null
        var cornersRadius = 0
        var insetsListener: ((android.view.View, androidx.core.view.WindowInsetsCompat) -> androidx.core.view.WindowInsetsCompat)? = null
        var fullscreen = false
        var hideNavigationBar = false
        var infoIcon: Drawable? = null
        var info: CharSequence? = null
        // A title given as text (the phone-confirmation sheet's, with the phone in it)
        var title: CharSequence? = null
    }

    internal var params = Params(null)

    override fun getTheme(): Int = params.themeId.takeIf { it != 0 } ?: super.getTheme()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        ModalBottomSheetDialog(requireContext(), theme, params).also { if (!params.cancelable) isCancelable = false }

    /** The widest the sheet grows, in pixels (0: as wide as the screen). */
    fun setSheetMaxWidth(width: Int) {
        params.maxWidth = width
    }

    /** Shows [view] in the sheet, [withPadding] the default content padding around it. */
    fun setCustomView(view: android.view.View, withPadding: Boolean = true) {
        params.customView = view
        params.contentPaddingDp = if (withPadding) DEFAULT_PADDING_DP else 0
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        params.onClosedListener?.onClose(this)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        params.tracker?.onDismiss()
        params.onDismissListener?.invoke(dialog)
        onFinishAction?.invoke()
    }

    // What runs once the sheet is gone
    private var onFinishAction: (() -> Unit)? = null

    fun setOnFinishAction(action: () -> Unit) {
        onFinishAction = action
    }

    open class Builder @JvmOverloads constructor(protected val context: Context, tracker: Tracker? = null) {
        private val params = Params(tracker)

        fun setTheme(themeId: Int) = apply { params.themeId = themeId }

        fun setOnDismissListener(listener: (DialogInterface) -> Unit) = apply { params.onDismissListener = listener }

        fun setOnClosedListener(listener: OnClosedListener) = apply { params.onClosedListener = listener }

        /** The header's icon, shown when [setIconVisible] is on. */
        fun setIcon(icon: Drawable?) = apply { params.icon = icon }

        fun setIconVisible(visible: Boolean) = apply { params.iconVisible = visible }

        /** The icon at the header's end (a close icon), which runs [setOnEndIconClick]'s action. */
        fun setEndIcon(icon: Drawable?) = apply { params.endIcon = icon }

        fun setOnEndIconClick(action: () -> Unit) = apply { params.onEndIconClick = action }

        fun setTitle(@StringRes title: Int) = apply { params.titleRes = title }

        fun setTitle(title: CharSequence) = apply { params.title = title }

        // Buttons whose [listener] hears which of them was pressed (the not-my-account sheet)
        fun setPositiveButton(@StringRes text: Int, listener: OnDialogButtonClickListener) =
            setPositiveButton(text) { listener.onClick(DialogInterface.BUTTON_POSITIVE) }

        fun setNegativeButton(@StringRes text: Int, listener: OnDialogButtonClickListener) =
            setActionButton(text, { listener.onClick(DialogInterface.BUTTON_NEGATIVE) }, 0)

        fun setMessage(@StringRes message: Int) = apply { params.messageRes = message }

        fun setMessage(message: CharSequence) = apply { params.message = message }

        /** The main button; the sheet closes and [action] runs. */
        fun setPositiveButton(@StringRes text: Int, action: () -> Unit) = apply { params.positiveButton = text to action }

        /** A button in the colour that the theme attribute [colorAttr] gives; the sheet closes and [action] runs. */
        fun setActionButton(@StringRes text: Int, action: () -> Unit, @AttrRes colorAttr: Int) = apply {
            params.actionButton = text to action
            params.actionButtonColorAttr = colorAttr
        }

        /** The default look of a message sheet: its content padded from the edges. */
        fun setDefaultStyle() = apply { params.contentPaddingDp = DEFAULT_PADDING_DP }

        /** The title and message centred. */
        fun setCentered() = apply { params.centered = true }

        /**
         * The rows of the sheet; with [hasSeparateItems], a divider is drawn between them.
         */
        fun setAdapter(adapter: RecyclerView.Adapter<*>, hasSeparateItems: Boolean = false) = apply {
            params.adapter = adapter
            params.hasSeparateItems = hasSeparateItems
        }

        /** The sheet's own content, below the header; [expanded] opens the sheet at full height. */
        fun setCustomView(view: android.view.View) = apply { params.customView = view }
        fun expanded() = apply { params.expanded = true }
        fun setOnDismiss(listener: () -> Unit) = apply { params.onDismissListener = { listener() } }

        /** A note under the buttons, with [icon] before it. */
        fun setInfo(icon: Drawable?, info: CharSequence) = apply { params.infoIcon = icon; params.info = info }

        protected open fun createModalBottomSheet(): ModalBottomSheet = ModalBottomSheet()

        // The sheet's own content, look and behaviour.
        fun setView(view: android.view.View) = setCustomView(view)
        fun setBehaviorParams(behaviorParams: com.vk.core.ui.bottomsheet.internal.SheetBehaviorParams) = apply { params.behaviorParams = behaviorParams }
        fun setBackgroundColor(color: Int) = apply { params.backgroundColor = color }
        /** Whether back and a touch outside close the sheet. */
        fun setCancelable(cancelable: Boolean) = apply { params.cancelable = cancelable }
        fun setDraggable(draggable: Boolean) = apply { params.draggable = draggable }
        /** Given an offset, a sheet dragged down closes (hides). */
        fun setDismissEdgeOffset(offset: Int) = apply { params.dismissEdgeOffset = offset }
        fun setCornersRadius(radius: Int) = apply { params.cornersRadius = radius }
        fun setOnApplyWindowInsetsListener(
            listener: (android.view.View, androidx.core.view.WindowInsetsCompat) -> androidx.core.view.WindowInsetsCompat
        ) = apply { params.insetsListener = listener }
        fun setFullscreen() = apply { params.fullscreen = true }
        fun hideNavigationBar() = apply { params.hideNavigationBar = true }

        /**
         * Shows the sheet over the activity of the builder's context.
         */
        fun show(tag: String): ModalBottomSheet {
            val activity = context.findActivity() as? FragmentActivity
                ?: throw IllegalStateException("A bottom sheet needs a FragmentActivity context")
            return createModalBottomSheet().also {
                it.params = params
                it.show(activity.supportFragmentManager, tag)
                params.tracker?.onShow()
            }
        }
    }

    private companion object {
        const val DEFAULT_PADDING_DP = 16
    }
}

// The builder calls of the sign-in sheets
/** The sheet's title, from a string resource. */
fun ModalBottomSheet.Builder.setTitleRes(@StringRes title: Int) = setTitle(title)

/** The sheet's message, from a string resource. */
fun ModalBottomSheet.Builder.setMessageRes(@StringRes message: Int) = setMessage(message)

/** A second button in the theme's text colour; the sheet closes and [action] runs with [DialogInterface.BUTTON_NEUTRAL]. */
fun ModalBottomSheet.Builder.setNeutralButton(@StringRes text: Int, action: (Int) -> Unit) =
    setActionButton(text, { action(DialogInterface.BUTTON_NEUTRAL) }, 0)

// The builder calls of the unavailable-account and already-bound sheets
/** A second button; the sheet closes and [action] runs. */
fun ModalBottomSheet.Builder.setNegativeButton(@StringRes text: Int, action: () -> Unit) = setActionButton(text, action, 0)

/** The main button; the sheet closes and [listener] hears [DialogInterface.BUTTON_POSITIVE]. */
fun ModalBottomSheet.Builder.setPositiveButton(@StringRes text: Int, listener: OnDialogButtonClickListener) =
    setPositiveButton(text) { listener.onClick(DialogInterface.BUTTON_POSITIVE) }

/** A second button; the sheet closes and [listener] hears [DialogInterface.BUTTON_NEUTRAL]. */
fun ModalBottomSheet.Builder.setNeutralButton(@StringRes text: Int, listener: OnDialogButtonClickListener) =
    setNeutralButton(text) { which: Int -> listener.onClick(which) }

/** What the sheet's close control does. */
fun ModalBottomSheet.Builder.setOnCloseClickListener(action: () -> Unit) = setOnEndIconClick(action)
