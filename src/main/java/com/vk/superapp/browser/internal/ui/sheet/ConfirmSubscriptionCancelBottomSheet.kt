/*
 * Shows a modal bottom sheet that asks the user to confirm cancelling a game subscription. show
 * inflates the layout and has bindView fill in the price, description, optional icon and button
 * handlers. It then builds the sheet and stores it in bottomSheet so those handlers can close it.
 * The builder's dismiss hook forwards to Listener.onDismiss, and only the confirm button calls
 * onConfirm.
 */
package com.vk.superapp.browser.internal.ui.sheet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.vk.core.ui.bottomsheet.ModalBottomSheet
import com.vk.core.ui.image.VKImageController
import com.vk.superapp.api.dto.app.GameSubscription
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.browser.BrowserIds
import com.vk.superapp.browser.BrowserLayouts
import com.vk.superapp.browser.BrowserStrings
import com.vk.superapp.utils.PriceFormatter

class ConfirmSubscriptionCancelBottomSheet(private val context: Context, private val callback: Listener) {
    /**
     * Set only after show builds the sheet. Click handlers read it when clicked, so bindView can
     * attach them before the sheet exists.
     */
    private var bottomSheet: ModalBottomSheet? = null

    private fun bindView(view: View, subscription: GameSubscription, isPrimary: Boolean) {
        val closeButton = view.findViewById<Button>(BrowserIds.close_button)
        val confirmButton = view.findViewById<Button>(BrowserIds.subscription_cancel_button)
        val priceView = view.findViewById<TextView>(BrowserIds.subscription_price)
        val descriptionView = view.findViewById<TextView>(BrowserIds.subscription_description)
        val iconContainer = view.findViewById<FrameLayout>(BrowserIds.subscription_icon_container)

        // The price is narrowed with toInt before formatting. The formatted text is the single
        // argument of the subscription_cancel_price string.
        priceView.text = context.getString(
            BrowserStrings.subscription_cancel_price,
            PriceFormatter.format(
                context,
                subscription.price.toInt(),
                false,
                false,
            ),
        )

        // Primary subscriptions use their own description string. Both variants receive title
        // first and subtitle second as format arguments.
        descriptionView.text = context.getString(
            if (isPrimary) BrowserStrings.subscription_cancel_description_primary else BrowserStrings.subscription_cancel_description,
            subscription.title,
            subscription.subtitle,
        )

        // An empty or whitespace-only photo URL hides the icon container. Otherwise a
        // bridge-supplied image view is added to the container and loaded with ImageParams(14f).
        if (subscription.photoUrl.isBlank()) {
            iconContainer.visibility = View.GONE
        } else {
            val imageController = SuperappBridges.imageBridge().controllerFactory().create(context)
            if (subscription.photoUrl.isNotBlank()) {
                iconContainer.addView(imageController.getView())
                imageController.load(
                    subscription.photoUrl,
                    VKImageController.ImageParams(14f),
                )
            }
        }

        closeButton.setOnClickListener {
            bottomSheet?.dismiss()
        }
        // The sheet is dismissed before onConfirm runs. That dismissal goes through the sheet
        // whose dismiss hook is wired to onDismiss in show.
        confirmButton.setOnClickListener {
            bottomSheet?.dismiss()
            callback.onConfirm()
        }
    }

    /**
     * Each call inflates a fresh view and replaces bottomSheet with the newly shown sheet.
     * isPrimary only selects which description string is used.
     */
    fun show(gameSubscription: GameSubscription) {
        val view = LayoutInflater.from(context).inflate(BrowserLayouts.subscription_cancel_sheet, null, false)
        val isPrimary = gameSubscription.isPrimary
        bindView(view, gameSubscription, isPrimary)
        bottomSheet = ModalBottomSheet.Builder(context).setCustomView(view).expanded().setOnDismiss {
            callback.onDismiss()
        }.show("")
    }

    interface Listener {
        fun onConfirm()
        fun onDismiss()
    }
}
