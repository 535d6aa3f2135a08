/*
 * Builds alert dialogs on a fixed layout resource. The builder's setters stay fluent while it
 * records state the base builder does not expose: whether list items or buttons were set,
 * cancelability, a dismiss listener and a custom view. create() applies cancelability and a
 * background drawable. show() adds activity checks, and then, once the dialog is visible, fills
 * its custom view container and pads the content container. It also opens the keyboard when an
 * input is present and ties dismissal to activity destruction and window detach. The item, button,
 * listener and custom view state is read only in show().
 */
package com.vk.core.dialogs.alert.base

import android.content.Context
import android.content.DialogInterface
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListAdapter
import androidx.appcompat.app.AlertDialog
import com.vk.core.extensions.doOnDestroy
import com.vk.core.extensions.doOnDetach
import com.vk.core.extensions.findActivity
import com.vk.core.ui.LayoutRes
import com.vk.core.ui.StyleRes
import com.vk.core.ui.ViewIds
import com.vk.core.ui.ext.updatePaddings
import com.vk.core.ui.utils.DialogBackgrounds
import com.vk.core.util.Screen

open class VkBaseAlertDialog protected constructor(context: Context) : AlertDialog(context, 0) {

    protected companion object {
        private val themeStyle = StyleRes.alert_dialog_theme
        private val maxWidth = Screen.dp(400)
        private val smallSpacing = Screen.dp(8)
        private val mediumSpacing = Screen.dp(14)
        private val largeSpacing = Screen.dp(16)
        private val innerSpacing = Screen.dp(10)
        private val tinySpacing = Screen.dp(2)

        /**
         * Does nothing if the dialog has no window.
         */
        fun configureWindow(dialog: AlertDialog) {
            val window = dialog.window ?: return
            with(window) {
                // Let the window take focus so the keyboard shows for the input field
                clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
                // ALWAYS_VISIBLE asks for the keyboard whenever the window gains focus, not only
                // the first time.
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            }
        }

        fun getDefaultThemeStyle(): Int = themeStyle
    }

    open class Builder @JvmOverloads constructor(context: Context, themeResId: Int = getDefaultThemeStyle()) :
        AlertDialog.Builder(context, themeResId) {

        /**
         * Inflated into the custom view container only when no view was passed to setView.
         */
        private var customViewLayoutId: Int? = null
        private var customView: View? = null
        /**
         * Set by every item, adapter and choice-list setter here; together with hasButtons it
         * picks the content container padding in show().
         */
        private var hasItems = false
        private var hasButtons = false
        /**
         * Applied to the dialog both in create() and again in show().
         */
        private var cancelable: Boolean = true
        private var onShowListener: DialogInterface.OnShowListener? = null
        private var onDismissListener: DialogInterface.OnDismissListener? = null

        init {
            // Every dialog from this builder uses this layout as its view. show() looks up its
            // containers by id and skips a step when an id is not found.
            super.setView(LayoutRes.alert_dialog)
        }


        /**
         * Stored rather than passed to the base builder, so the value reaches the dialog only
         * through create() and show().
         */
        override fun setCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        override fun setItems(items: Array<CharSequence>?, listener: DialogInterface.OnClickListener?): Builder {
            hasItems = true
            super.setItems(items, listener)
            return this
        }

        override fun setMessage(messageId: Int): Builder {
            super.setMessage(messageId)
            return this
        }

        override fun setMessage(message: CharSequence?): Builder {
            super.setMessage(message)
            return this
        }


        override fun setMultiChoiceItems(
            items: Array<CharSequence>?,
            checkedItems: BooleanArray?,
            listener: DialogInterface.OnMultiChoiceClickListener?,
        ): Builder {
            hasItems = true
            super.setMultiChoiceItems(items, checkedItems, listener)
            return this
        }

        override fun setPositiveButton(textId: Int, listener: DialogInterface.OnClickListener?): Builder {
            hasButtons = true
            super.setPositiveButton(textId, listener)
            return this
        }

        override fun setPositiveButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): Builder {
            hasButtons = true
            super.setPositiveButton(text, listener)
            return this
        }

        override fun setNeutralButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): Builder {
            hasButtons = true
            super.setNeutralButton(text, listener)
            return this
        }

        /**
         * Изоляция от родного метода
         */
        override fun setOnDismissListener(listener: DialogInterface.OnDismissListener): Builder {
            // Attached in show() only, so a dialog obtained from create() alone does not get this
            // listener.
            this.onDismissListener = listener
            return this
        }

        override fun setNegativeButton(textId: Int, listener: DialogInterface.OnClickListener?): Builder {
            hasButtons = true
            super.setNegativeButton(textId, listener)
            return this
        }

        override fun setNegativeButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): Builder {
            hasButtons = true
            super.setNegativeButton(text, listener)
            return this
        }

        override fun setSingleChoiceItems(
            adapter: ListAdapter?,
            checkedItem: Int,
            listener: DialogInterface.OnClickListener?,
        ): Builder {
            hasItems = true
            super.setSingleChoiceItems(adapter, checkedItem, listener)
            return this
        }

        override fun setSingleChoiceItems(
            items: Array<CharSequence>?,
            checkedItem: Int,
            listener: DialogInterface.OnClickListener?,
        ): Builder {
            hasItems = true
            super.setSingleChoiceItems(items, checkedItem, listener)
            return this
        }

        override fun setTitle(titleId: Int): Builder {
            super.setTitle(titleId)
            return this
        }

        override fun setTitle(title: CharSequence?): Builder {
            super.setTitle(title)
            return this
        }

        /**
         * The view is not handed to the base builder, which already holds the fixed layout; show()
         * adds it to the custom view container instead.
         */
        override fun setView(view: View): Builder {
            this.customView = view
            return this
        }

        /**
         * Goes through the base builder, so title, message, item and button settings apply. The
         * custom view, dismiss listener and padding are left to show().
         */
        override fun create(): AlertDialog {
            val dialog = super.create()

            dialog.setCancelable(cancelable)

            // Unwrapping a ContextThemeWrapper gives the background its base context instead of
            // the themed one; any other context is used as it is.
            val context = (this.context as? ContextThemeWrapper)?.baseContext ?: this.context

            dialog.window?.setBackgroundDrawable(DialogBackgrounds.createBackground(context))

            return dialog
        }

        override fun show(): AlertDialog? {
            // Returns null without building a dialog when the context leads to no activity, or
            // when the activity is finishing or destroyed.
            val activity = context.findActivity() ?: return null
            if (activity.isDestroyed || activity.isFinishing) return null
            val dialog = create()
            dialog.setOnShowListener(onShowListener)
            dialog.setOnDismissListener(onDismissListener)
            dialog.setCancelable(cancelable)
            // Dismisses the dialog when the activity is destroyed, so it does not outlive its
            // activity.
            activity.doOnDestroy {
                dialog.dismiss()
            }

            // Shown before the container lookups, because the dialog's content views are installed
            // only when it is first shown.
            dialog.show()

            var hasInputView = false
            dialog.findViewById<FrameLayout?>(ViewIds.custom_view_container)?.let {
                // An instance passed to setView wins over a layout id. The layout is inflated
                // against the container to get its layout params, but it is not attached, since
                // addView follows.
                if (customView == null && customViewLayoutId != null) {
                    customView = LayoutInflater.from(it.context).inflate(customViewLayoutId!!, it, false)
                }
                if (customView != null) {
                    val layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    it.addView(customView, layoutParams)

                    // Only direct children are scanned. An EditText nested deeper, or a custom
                    // view that is itself an EditText, leaves hasInputView false.
                    if (customView is ViewGroup) {
                        val viewGroup = customView as ViewGroup
                        for (i in 0 until viewGroup.childCount) {
                            val child = viewGroup.getChildAt(i)
                            if (child is EditText) {
                                hasInputView = true
                                break
                            }
                        }
                    }
                }
            }

            dialog.findViewById<ViewGroup?>(ViewIds.content_container)?.let {
                // Padding cases: no items gives a small top and a medium bottom, and items with
                // buttons give the same. Items without buttons keep the layout's own padding.
                if (!hasItems) {
                    it.updatePaddings(top = smallSpacing, bottom = mediumSpacing)
                } else {
                    if (hasItems && hasButtons) {
                        it.updatePaddings(top = smallSpacing, bottom = mediumSpacing)
                    }
                }
            }

            // Runs after dialog.show(), so the window flags change on a dialog that is already
            // showing.
            if (hasInputView) {
                configureWindow(dialog)
            }

            // Once the window's view is detached, the dialog is dismissed, so a detached window
            // never stays open. Posted, so a dismissal that detaches the view doesn't stop the dialog twice.
            dialog.window
                ?.decorView
                ?.doOnDetach {
                    android.os.Handler(android.os.Looper.getMainLooper()).post { dialog.dismiss() }
                }

            return dialog
        }

        /**
         * Counted as items like the other list setters, so it takes part in the padding choice in
         * show().
         */
        override fun setAdapter(adapter: ListAdapter?, listener: DialogInterface.OnClickListener?): Builder {
            hasItems = true
            super.setAdapter(adapter, listener)
            return this
        }
    }
}
