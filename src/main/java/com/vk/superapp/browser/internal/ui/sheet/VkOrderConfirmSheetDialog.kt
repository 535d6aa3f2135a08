/*
 * Shows an order confirmation bottom sheet built either from a goods-order DTO or from in-app
 * order info. Both public entry points reduce their input to OrderParams, and showSheet inflates,
 * binds and shows the sheet from that. The sheet is kept in bottomSheet so the buttons can dismiss
 * it. An auto-buy checkbox appears only when AutoBuyInfo requests it, and its state is passed to
 * Callback.onConfirm. Goods orders pass no AutoBuyInfo, so they never show the checkbox.
 */
package com.vk.superapp.browser.internal.ui.sheet

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.vk.api.generated.goodsOrders.dto.GoodsOrdersGoodItemDto
import com.vk.core.extensions.pluralString
import com.vk.core.extensions.resolveColor
import com.vk.core.extensions.toGone
import com.vk.core.extensions.withEllipsis
import com.vk.core.ui.bottomsheet.ModalBottomSheet
import com.vk.core.ui.image.VKImageController
import com.vk.superapp.api.dto.app.WebPhoto
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.browser.BrowserColors
import com.vk.superapp.browser.BrowserIds
import com.vk.superapp.browser.BrowserLayouts
import com.vk.superapp.browser.BrowserStrings
import com.vk.superapp.browser.BrowserValues

class VkOrderConfirmSheetDialog(
    private val context: Context,
    private val callback: Callback,
) {

    /**
     * Assigned after showSheet builds the sheet; click handlers read it only when clicked.
     */
    private var bottomSheet: ModalBottomSheet? = null

    /**
     * The goods title and description are shown verbatim, and the null auto-buy info hides the
     * checkbox row.
     */
    fun showGoodsOrder(info: GoodsOrdersGoodItemDto) {
        showSheet(OrderParams(info.title, info.description, info.imageUrl, null))
    }

    fun showOrderInfo(info: OrderInfo, autoBuy: AutoBuyInfo) {
        // The price is rendered through the price_amount plural resource, with the price as the
        // count.
        val priceText = context.pluralString(BrowserValues.price_amount, info.price)
        // Long names are cut to 48 characters and ellipsized
        val shortName = if (info.name.length > 48) info.name.take(48).withEllipsis() else info.name
        // The title combines the possibly shortened name with the price text. For example, a
        // 50-character name becomes its first 48 characters followed by the ellipsis from
        // withEllipsis.
        val title = context.getString(BrowserStrings.order_confirm_title, shortName, priceText)
        val balanceText = context.pluralString(BrowserValues.price_amount, info.balance)
        // The balance uses the same plural resource, inside the order_confirm_balance string.
        val description = context.getString(BrowserStrings.order_confirm_balance, balanceText)
        // The icon image is requested at width 72. A null icon or no matching image leaves
        // imageUrl null, which later hides the icon container.
        val imageUrl = info.icon?.getImageByWidth(72)?.url

        showSheet(OrderParams(title, description, imageUrl, autoBuy))
    }

    private fun showSheet(params: OrderParams) {
        val view = LayoutInflater.from(context).inflate(BrowserLayouts.order_confirm_sheet, null, false)

        // Views are bound before the sheet is built, so every listener is in place when it
        // appears.
        bindView(view, params)

        bottomSheet = ModalBottomSheet.Builder(context).setCustomView(view).expanded().setOnDismiss {
            callback.onDismiss()
        }.show("")
    }

    private fun bindView(view: View, params: OrderParams) {
        val iconContainer = view.findViewById<FrameLayout>(BrowserIds.order_icon_container)
        val titleView = view.findViewById<TextView>(BrowserIds.order_title)
        val descriptionView = view.findViewById<TextView>(BrowserIds.order_description)
        val closeButton = view.findViewById<Button>(BrowserIds.close_button)
        val confirmButton = view.findViewById<Button>(BrowserIds.order_confirm_button)
        val autoBuyCheckBox = view.findViewById<AppCompatCheckBox>(BrowserIds.auto_buy_checkbox)
        val autoBuyBackground = view.findViewById<View>(BrowserIds.auto_buy_background)
        val autoBuyCheckContainer = view.findViewById<View>(BrowserIds.auto_buy_check_container)
        val imageUrl = params.imageUrl
        val autoBuy = params.autoBuy

        // The checkbox starts from AutoBuyInfo.isChecked. A tap anywhere on the container toggles
        // it.
        if (autoBuy?.isCheckBoxVisible == true) {
            autoBuyCheckBox.isChecked = autoBuy.isChecked
            autoBuyCheckContainer.setOnClickListener {
                autoBuyCheckBox.isChecked = !autoBuyCheckBox.isChecked
            }
        } else {
            // With no checkbox, the auto-buy background gets the resolved color as both fill and
            // tint, and the checkbox container is hidden.
            val backgroundColor = context.resolveColor(BrowserColors.auto_buy_background)
            autoBuyBackground.setBackgroundColor(backgroundColor)
            autoBuyBackground.backgroundTintList = ColorStateList.valueOf(backgroundColor)
            autoBuyCheckContainer.toGone()
        }

        val imageController = SuperappBridges.imageBridge().controllerFactory().create(context)
        // The image view is added only for a non-null, non-blank URL.
        if (imageUrl != null && imageUrl.isNotBlank()) {
            iconContainer.addView(imageController.getView())
            imageController.load(imageUrl, VKImageController.ImageParams(14f))
        }
        titleView.text = params.title
        descriptionView.text = params.description
        closeButton.setOnClickListener {
            bottomSheet?.dismiss()
        }
        confirmButton.setOnClickListener {
            // A visible checkbox reports its current state, e.g. checked gives onConfirm(true).
            // Missing or hidden auto-buy gives onConfirm(null). The callback runs before the sheet
            // is dismissed.
            if (autoBuy?.isCheckBoxVisible == true) {
                callback.onConfirm(autoBuyCheckBox.isChecked)
            } else {
                callback.onConfirm(null)
            }

            bottomSheet?.dismiss()
        }

        // Set last, so a null or blank URL leaves the icon container gone.
        iconContainer.visibility = if (imageUrl.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    /**
     * The common shape both entry points reduce to. autoBuy is null for goods orders.
     */
    private data class OrderParams(
        val title: String,
        val description: String,
        val imageUrl: String?,
        val autoBuy: AutoBuyInfo?,
    )

    /**
     * isChecked is read only when isCheckBoxVisible is true.
     */
    data class AutoBuyInfo(val isCheckBoxVisible: Boolean, val isChecked: Boolean)

    /**
     * balance and price are used as plural counts for price_amount.
     */
    data class OrderInfo(val name: String, val balance: Int, val price: Int, val icon: WebPhoto?)

    interface Callback {
        /**
         * Receives null when no checkbox was shown, otherwise the checkbox state.
         */
        fun onConfirm(isAutoBuyChecked: Boolean?)
        fun onDismiss()
    }
}
