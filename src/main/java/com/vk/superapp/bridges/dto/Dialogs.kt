/*
 * Holds the data of two dialogs and of a widget preview box. AlertDialogData and AccessDialog can
 * only be made through their nested Builders. Each setter stores one value and returns the same
 * builder, and build() copies what was set into a new object with read-only fields. Anything never
 * set stays null, false or 0, so a dialog may have no title, message or buttons. RationaleRequest
 * is a plain holder filled in its constructor.
 */
package com.vk.superapp.bridges.dto

/**
 * An alert with an optional icon (by URL, [isIconCircle] for a round one) and two buttons.
 */
class AlertDialogData private constructor(
    val iconUrl: String?,
    val isIconCircle: Boolean,
    val title: String?,
    val message: String?,
    val positive: Pair<String, () -> Unit>?,
    val negative: Pair<String, () -> Unit>?,
    val onCancel: (() -> Unit)?
) {
    /**
     * A builder can be reused: build() may be called more than once, and each object gets the
     * values set up to that call. Setting a button again replaces the earlier one.
     */
    class Builder {
        private var iconUrl: String? = null
        private var isIconCircle = false
        private var title: String? = null
        private var message: String? = null
        private var positive: Pair<String, () -> Unit>? = null
        private var negative: Pair<String, () -> Unit>? = null
        private var onCancel: (() -> Unit)? = null

        /**
         * The URL and the round flag are set together, so a later call replaces both.
         */
        fun setIcon(url: String?, isCircle: Boolean) = apply { iconUrl = url; isIconCircle = isCircle }
        fun setTitle(title: String?) = apply { this.title = title }
        fun setMessage(message: String?) = apply { this.message = message }
        fun setPositiveButton(text: String, action: () -> Unit) = apply { positive = text to action }
        fun setNegativeButton(text: String, action: () -> Unit) = apply { negative = text to action }
        fun setOnCancelListener(action: () -> Unit) = apply { onCancel = action }
        fun build() = AlertDialogData(iconUrl, isIconCircle, title, message, positive, negative, onCancel)
    }
}

/**
 * A request for the user's leave to give a mini app some data: allow, disallow or cancel.
 */
class AccessDialog private constructor(
    val icon: Int,
    val title: String?,
    val message: String?,
    val positive: Pair<String, ActionListener>?,
    val negative: Pair<String, ActionListener>?,
    val cancelListener: CancelListener?
) {
    /**
     * Button actions here are interfaces, where AlertDialogData takes lambdas.
     */
    interface ActionListener {
        fun onAction()
    }

    /**
     * Given through setOnCancelListener; it stays null in the dialog when never set.
     */
    interface CancelListener {
        fun onCancel()
    }

    class Builder {
        /**
         * Stays 0 unless setIcon is called.
         */
        private var icon = 0
        private var title: String? = null
        private var message: String? = null
        private var positive: Pair<String, ActionListener>? = null
        private var negative: Pair<String, ActionListener>? = null
        private var cancelListener: CancelListener? = null

        fun setIcon(icon: Int) = apply { this.icon = icon }
        fun setTitle(title: String?) = apply { this.title = title }
        fun setMessage(message: String?) = apply { this.message = message }
        fun setPositiveButton(text: String, listener: ActionListener) = apply { positive = text to listener }
        fun setNegativeButton(text: String, listener: ActionListener) = apply { negative = text to listener }
        fun setOnCancelListener(listener: CancelListener) = apply { cancelListener = listener }
        fun build() = AccessDialog(icon, title, message, positive, negative, cancelListener)
    }
}

/**
 * What the community widget preview box shows: the widget, the app that made it and the group.
 */
class RationaleRequest(
    val widget: String,
    val appName: String,
    val appIcon: String,
    val groupName: String,
    val appId: Long,
    val groupId: Long,
    val code: String,
    val type: String
)
