/*
 * Offers a choice between retrying and cancelling a purchase in a bottom sheet. show inflates the
 * layout and wires both buttons. Each button runs its callback and then dismisses the stored
 * sheet. The builder's dismiss hook forwards to onDismiss.
 */
package com.vk.superapp.browser.internal.ui.sheet

import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import com.vk.core.ui.bottomsheet.ModalBottomSheet
import com.vk.superapp.browser.BrowserIds
import com.vk.superapp.browser.BrowserLayouts

public class VkOrderRetryPurchaseSheetDialog(
    private val context: Context,
    private val callback: Callback
) {

    private var bottomSheet: ModalBottomSheet? = null

    public fun show() {
        val view = LayoutInflater.from(context).inflate(BrowserLayouts.retry_purchase_sheet, null, false)

        val retryButton = view.findViewById<Button>(BrowserIds.retry_purchase_button)
        val cancelButton = view.findViewById<Button>(BrowserIds.retry_purchase_cancel_button)
        // onRetry or onCancel runs before the dismissal, so either callback comes ahead of any
        // dismiss notification.
        retryButton.setOnClickListener {
            callback.onRetry()
            bottomSheet?.dismiss()
        }
        cancelButton.setOnClickListener {
            callback.onCancel()
            bottomSheet?.dismiss()
        }

        // Stored after the button listeners are attached, which only read it once clicked.
        bottomSheet = ModalBottomSheet.Builder(context)
            .setCustomView(view)
            .expanded()
            .setOnDismiss {
                callback.onDismiss()
            }
            .show("retry_purchase")
    }

    public interface Callback {
        public fun onRetry()
        public fun onCancel()
        public fun onDismiss()
    }

    public companion object
}
