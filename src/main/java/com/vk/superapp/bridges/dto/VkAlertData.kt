package com.vk.superapp.bridges.dto

/** An alert that the host's UI router shows. */
sealed class VkAlertData {
    /** A dialog with [title], [description] and one button. */
    class Dialog(val title: String?, val description: String?, val positiveButton: Action?) : VkAlertData()

    /** A button of the alert. */
    class Action(val text: String)

    /** Told that the alert's button was pressed, or that it was dismissed either way. */
    interface Callback {
        fun onSelected()

        fun onDismiss()
    }
}
