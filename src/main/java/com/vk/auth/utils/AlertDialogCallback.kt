package com.vk.auth.utils

import com.vk.superapp.bridges.dto.VkAlertData

/** Runs [onSelected] when the alert's button is pressed and [onDismiss] when it is gone. */
class AlertDialogCallback(private val onSelected: () -> Unit, private val onDismiss: () -> Unit) : VkAlertData.Callback {
    override fun onSelected() = onSelected.invoke()

    override fun onDismiss() = onDismiss.invoke()
}
