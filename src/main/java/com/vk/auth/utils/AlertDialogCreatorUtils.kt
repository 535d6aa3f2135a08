/*
 * Turns three string resources into a one-button alert and shows it through the superapp UI router
 * on the Activity found from the given context. Both callbacks default to no-ops and are handed to
 * AlertDialogCallback.
 */
package com.vk.auth.utils

import android.app.Activity
import android.content.Context
import androidx.annotation.StringRes
import com.vk.core.extensions.findActivity
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.bridges.dto.VkAlertData

internal object AlertDialogCreatorUtils {

    fun showAlertDialog(
        context: Context,
        @StringRes title: Int,
        @StringRes message: Int,
        @StringRes positiveBtnText: Int,
        onDismissCallback: () -> Unit = {},
        onSelectedCallback: () -> Unit = {}
    ) {
        val titleText = context.getString(title)
        val messageText = context.getString(message)
        val positiveText = context.getString(positiveBtnText)

        val data = VkAlertData.Dialog(
            title = titleText,
            description = messageText,
            positiveButton = VkAlertData.Action(text = positiveText)
        )

        SuperappBridges
            .getUiRouter()
            .showAlert(context.findActivity() as Activity, data, AlertDialogCallback(onSelectedCallback, onDismissCallback))
    }
}
