/*
 * Shows the result of an order in a bottom sheet. The icon, its tint, the title and the message
 * template come from Mode. isPositive picks the subject inserted into the message and the button
 * label. Mode and isPositive are independent, so NEGATIVE with isPositive true pairs the error
 * title with the positive subject. There is no callback: the single button only dismisses the
 * sheet and clears the stored reference.
 */
package com.vk.superapp.browser.internal.ui.sheet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.vk.core.extensions.resolveColor
import com.vk.core.icons.sak.generated.AuthIcons
import com.vk.core.ui.bottomsheet.ModalBottomSheet
import com.vk.core.ui.design.palette.DesignColors
import com.vk.superapp.browser.BrowserIds
import com.vk.superapp.browser.BrowserLayouts
import com.vk.superapp.browser.BrowserStrings

class VkOrderResultSheetDialog(
    private val context: Context,
) {

    private var bottomSheet: ModalBottomSheet? = null

    /**
     * Each call inflates and binds a fresh view. The sheet is built without expanded() or a
     * dismiss listener.
     */
    fun show(isPositive: Boolean, mode: Mode) {
        val view = LayoutInflater.from(context).inflate(BrowserLayouts.order_result_sheet, null, false)

        bindView(view, mode, isPositive)

        bottomSheet = ModalBottomSheet.Builder(context)
            .setCustomView(view)
            .show("")
    }

    private fun bindView(view: View, mode: Mode, isPositive: Boolean) {
        val iconView = view.findViewById<ImageView>(BrowserIds.order_result_icon)
        val titleView = view.findViewById<TextView>(BrowserIds.order_result_title)
        val messageView = view.findViewById<TextView>(BrowserIds.order_result_message)
        val closeButton = view.findViewById<Button>(BrowserIds.order_result_button)

        iconView.setImageResource(mode.iconRes)
        // The icon is tinted with the resolved color of mode.colorRes.
        iconView.setColorFilter(context.resolveColor(mode.colorRes))
        titleView.setText(mode.titleRes)
        // The chosen subject string is resolved first and becomes the single argument of the
        // mode's message template.
        val buttonText = if (isPositive) BrowserStrings.order_result_subject_positive else BrowserStrings.order_result_subject_negative
        messageView.text = context.getString(mode.messageRes, context.getString(buttonText))
        closeButton.setText(
            if (isPositive) BrowserStrings.order_result_button_positive else BrowserStrings.order_result_button_negative,
        )
        // Clearing the reference after dismissing means later clicks find no sheet to dismiss.
        closeButton.setOnClickListener {
            bottomSheet?.dismiss()
            bottomSheet = null
        }
    }

    /**
     * Every field is a resource id: an icon, a color, and two strings.
     */
    enum class Mode(
        val iconRes: Int,
        val colorRes: Int,
        val titleRes: Int,
        val messageRes: Int,
    ) {
        POSITIVE(
            AuthIcons.check_circle_outline,
            DesignColors.icon_positive,
            BrowserStrings.order_result_title_success,
            BrowserStrings.order_result_message_success,
        ),
        NEGATIVE(
            AuthIcons.error_outline,
            DesignColors.icon_negative,
            BrowserStrings.order_result_title_error,
            BrowserStrings.order_result_message_error,
        ),
    }
}
