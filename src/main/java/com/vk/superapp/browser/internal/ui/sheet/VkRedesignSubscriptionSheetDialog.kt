/*
 * Shows a bottom sheet that offers a mini app's subscription, with title, optional image, price
 * text, a legal notice with a payment-settings link, and confirm/cancel buttons. The companion
 * factory fills the data and callback fields, then onCreateDialog builds the content view, and
 * updateLayout arranges it for the current orientation. updateLayout runs again on every
 * configuration change, reusing the same views. A shared actionHandled flag lets the cancel paths
 * call onDismiss only when neither confirm nor the settings link was used first.
 */
package com.vk.superapp.browser.internal.ui.sheet

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.vk.core.extensions.getColorFromAttr
import com.vk.core.extensions.getQuantityString
import com.vk.core.extensions.onClick
import com.vk.core.extensions.updatePaddings
import com.vk.core.ui.bottomsheet.ModalBottomSheet
import com.vk.core.ui.image.VKImageController
import com.vk.core.ui.themes.VKPlaceholderView
import com.vk.core.util.Screen
import com.vk.palette.PaletteHelper
import com.vk.superapp.api.dto.app.WebApiApplication
import com.vk.superapp.api.dto.app.WebSubscriptionInfo
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.browser.R
import com.vk.superapp.core.ui.component.DialogFragmentComponent
import com.vk.superapp.utils.PriceFormatter
import com.vk.core.ui.R as CoreR

/**
 * Must be built through create, because every lateinit field below is read while the content view
 * is built.
 */
internal class VkRedesignSubscriptionSheetDialog : ModalBottomSheet() {

    private lateinit var webApp: WebApiApplication
    private lateinit var subscriptionInfo: WebSubscriptionInfo
    private lateinit var fullContentContainer: LinearLayout
    private lateinit var textContentContainer: NestedScrollView
    private lateinit var buttonContainer: FrameLayout
    private lateinit var scrimView: View
    private lateinit var separator: View
    private lateinit var onConfirm: () -> Unit
    private lateinit var onDismiss: () -> Unit
    private lateinit var onPaymentSettings: () -> Unit
    /**
     * Set to true by confirm and by the payment-settings link, and reset to false by the cancel
     * paths.
     */
    private var actionHandled = false
    /**
     * Kept only so the next updateLayout call can detach it; without that, each rotation to
     * landscape would add another listener.
     */
    private var scrimLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    init {
        // 580dp is the default cap; a landscape layout with a trial raises it to 700dp.
        setSheetMaxWidth(Screen.dp(580))
    }

    private fun updateLayout(orientation: Int) {
        // Reset on every call, so rotating back to portrait after a trial landscape layout drops
        // the 700dp width.
        setSheetMaxWidth(Screen.dp(580))
        scrimLayoutListener?.let { textContentContainer.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        scrimLayoutListener = null
        val layoutId: Int

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            fullContentContainer.orientation = LinearLayout.VERTICAL
            // In portrait the text column spans the full sheet width, with no background or scrim.
            textContentContainer.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            textContentContainer.background = null
            scrimView.visibility = View.GONE
            separator.visibility = View.VISIBLE
            layoutId = if (hasTrial()) {
                R.layout.vk_subscription_buttons_trial_vertical
            } else {
                R.layout.vk_subscription_buttons_vertical
            }
        } else {
            // The trial landscape layout needs the wider 700dp cap so the text column and the
            // trial buttons fit side by side.
            if (hasTrial()) setSheetMaxWidth(Screen.dp(700))
            fullContentContainer.orientation = LinearLayout.HORIZONTAL
            textContentContainer.layoutParams = LinearLayout.LayoutParams(
                Screen.dp(300),
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            textContentContainer.setBackgroundResource(R.drawable.vk_subscription_content_background)
            separator.visibility = View.GONE
            // The text column's height is known only after layout, so the scrim is sized in this
            // callback rather than here.
            textContentContainer.viewTreeObserver.addOnGlobalLayoutListener(
                ViewTreeObserver.OnGlobalLayoutListener {
                    val contentBottom = textContentContainer.bottom
                    // Places the scrim directly under the text column: same width, decor-view
                    // height, and a top margin equal to the column's bottom. For example, a column
                    // 240px tall gets a scrim starting 240px down.
                    scrimView.layoutParams =
                        LinearLayout.LayoutParams(textContentContainer.width, dialog?.window?.decorView?.height ?: 0).apply {
                            topMargin = contentBottom
                            // Without an attached dialog there is no decor-view height to cover,
                            // so the scrim stays hidden.
                            scrimView.visibility = if (dialog == null) View.GONE else View.VISIBLE
                        }
                }.also { scrimLayoutListener = it }
            )
            // Landscape uses one button layout, with or without a trial; only the sheet width and
            // the button sizing differ.
            layoutId = R.layout.vk_subscription_buttons_horizontal
        }

        setupButtonContainer(layoutId, orientation)
    }

    /**
     * Inflates the button layout and wires up click listeners.
     *
     * Outside portrait, with a trial and on a screen narrower than 580dp,
     * the buttons get smaller paddings and smaller text.
     */
    private fun setupButtonContainer(layoutId: Int, orientation: Int) {
        // Width in pixels, compared against 580dp converted by Screen.dp.
        val screenWidth = resources.displayMetrics.widthPixels
        val isLandscapeWithTrial = orientation != Configuration.ORIENTATION_PORTRAIT
                && hasTrial()
                && screenWidth < Screen.dp(580)

        val inflater = LayoutInflater.from(context)
        // Clears the buttons of any earlier layout, so each orientation change swaps them rather
        // than stacking them.
        buttonContainer.removeAllViews()
        val buttons = inflater.inflate(layoutId, null)
        buttonContainer.addView(buttons)

        if (isLandscapeWithTrial) {
            val hPad = Screen.dp(4)
            val vPad = Screen.dp(4)
            buttons.updatePaddings(hPad, vPad)
        }

        // Looked up inside buttonContainer, so all three button layouts must define confirm_button
        // and cancel_button.
        val confirmButton = buttonContainer.findViewById<TextView>(R.id.confirm_button)
        if (isLandscapeWithTrial) {
            confirmButton.textSize = 13f
            confirmButton.letterSpacing = 0.02f
        }
        confirmButton.text = when {
            hasTrial() -> getString(R.string.vk_subscription_try_free)
            else -> getString(R.string.vk_create_subscription_confirm)
        }
        // Marks the action as handled before dismissing, so no cancel path reports a dismissal for
        // it afterwards.
        confirmButton.onClick {
            actionHandled = true
            onConfirm()
            dismiss()
        }

        val cancelButton = buttonContainer.findViewById<TextView>(R.id.cancel_button)
        if (isLandscapeWithTrial) {
            cancelButton.textSize = 13f
            cancelButton.letterSpacing = 0.02f
        }
        cancelButton.text = getString(CoreR.string.vk_cancel)
        cancelButton.setTextColor(PaletteHelper.resolveColor(cancelButton.context, CoreR.attr.vk_cancel_text_color))
        // Calls onDismiss only if no other action was taken first, then clears the flag for the
        // next showing.
        cancelButton.onClick {
            if (!actionHandled) {
                onDismiss()
            }
            actionHandled = false
            dismiss()
        }
    }

    /**
     * A trialDuration of zero or less counts as no trial.
     */
    private fun hasTrial(): Boolean = subscriptionInfo.trialDuration > 0

    /**
     * Called from onCreateDialog. It reads webApp and subscriptionInfo, so create must have run
     * first.
     */
    fun createContentView(): View {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.vk_redesign_subscription_sheet, null, false)

        val productImage = view.findViewById<VKPlaceholderView>(R.id.product_image)
        val title = view.findViewById<TextView>(R.id.title)
        val description = view.findViewById<TextView>(R.id.description)
        val price = view.findViewById<TextView>(R.id.price)
        val infoText = view.findViewById<TextView>(R.id.info_text)
        val paymentLegalInfo = view.findViewById<TextView>(R.id.payment_legal_info)

        fullContentContainer = view.findViewById(R.id.full_content_container)
        textContentContainer = view.findViewById(R.id.subscribe_content_container)
        buttonContainer = view.findViewById(R.id.subs_buttons_container)
        separator = view.findViewById(R.id.separator)
        scrimView = view.findViewById(R.id.scrim_view)

        val imagesController = SuperappBridges.imageBridge().controllerFactory().create(requireContext())

        // A title from the subscription data wins; otherwise a game or app template is filled with
        // the app title.
        title.text = subscriptionInfo.title
            ?: getString(
                if (webApp.isGame)
                    R.string.vk_subscription_title_game
                else
                    R.string.vk_subscription_title_app,
                webApp.title
            )

        // Null or blank descriptions hide the view, so it takes no space.
        description.visibility =
            if (subscriptionInfo.description.isNullOrBlank())
                View.GONE
            else
                View.VISIBLE
        description.text = subscriptionInfo.description
        val priceString = requireContext().getQuantityString(
            R.plurals.vk_subscription_price,
            subscriptionInfo.price
        )
        val regularPriceString = requireContext().getQuantityString(
            R.plurals.vk_subscription_period,
            subscriptionInfo.period
        )

        // With a trial, the large price line shows the trial length and the info line shows the
        // regular price per period. Without one, the price line shows the price per period and the
        // info line shows when the next payment falls.
        if (hasTrial()) {
            price.text = requireContext().getQuantityString(
                R.plurals.vk_subscription_trial_period,
                subscriptionInfo.trialDuration
            )
            infoText.text = getString(
                R.string.vk_subscription_trial_info,
                regularPriceString,
                priceString
            )
        } else {
            price.text = getString(
                R.string.vk_subscription_price_info,
                regularPriceString,
                priceString
            )
            infoText.text = getString(
                R.string.vk_subscription_next_payment_info,
                requireContext()
                    .getQuantityString(
                        R.plurals.vk_subscription_period,
                        subscriptionInfo.nextPaymentPeriod
                    )
            )
        }

        // Picks the photo size for a 72dp slot. A missing photo, a missing size or a blank URL all
        // lead to the else branch, which hides the placeholder.
        subscriptionInfo.photo?.getImageByWidth(Screen.dp(72))?.url
            .takeIf { !it.isNullOrBlank() }?.also { imageUrl ->
                productImage.replaceWith(
                    imagesController.getView()
                )
                imagesController.load(
                    imageUrl,
                    VKImageController.ImageParams(
                        roundRadius = 14f
                    )
                )
            } ?: let {
            productImage.visibility = View.GONE
        }

        val paymentSettings = getString(R.string.vk_in_paiment_settings)
        val paymentLegalInfoText = if (hasTrial()) {
            requireContext().getString(
                R.string.vk_subscription_trial_legal_info,
                PriceFormatter.format(
                    requireContext(),
                    subscriptionInfo.amount.toInt(),
                    false,
                    false
                ),
                paymentSettings
            )
        } else {
            requireContext().getString(
                R.string.vk_subscription_legal_info,
                paymentSettings
            )
        }
        // The clickable part is the payment settings text near the end of the legal info.
        val paymentSettingsStartIndex =
            paymentLegalInfoText.length - paymentSettings.length - 3
        val paymentSettingsEndIndex = paymentLegalInfoText.length - 1

        val sp = SpannableString(paymentLegalInfoText).apply {
            setSpan(
                object : ClickableSpan() {
                    // Treated like confirm: the action is marked handled, so onDismiss is not
                    // reported for this showing.
                    override fun onClick(textView: View) {
                        onPaymentSettings()
                        actionHandled = true
                        dismiss()
                    }

                    override fun updateDrawState(textpaint: TextPaint) {
                        // Colors the link from a theme attribute and removes the default
                        // underline.
                        textpaint.color = requireContext().getColorFromAttr(R.attr.vk_subscription_link_color)
                        textpaint.isUnderlineText = false
                    }
                },
                paymentSettingsStartIndex,
                paymentSettingsEndIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        paymentLegalInfo.setLinksClickable(true)
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        paymentLegalInfo.movementMethod = LinkMovementMethod.getInstance()
        paymentLegalInfo.text = sp

        // Runs last because it needs the containers found above and the button layout chosen by
        // trial state.
        updateLayout(resources.configuration.orientation)
        return view
    }

    /**
     * Covers back presses and taps outside the sheet. It reports onDismiss unless an action was
     * already handled, then resets the flag.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        if (!actionHandled) {
            onDismiss()
        }
        actionHandled = false
        dismiss()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebuilds the layout on the existing views, so the dialog is not recreated on rotation.
        updateLayout(newConfig.orientation)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Created only for its effect on this dialog; the instance is not kept.
        DialogFragmentComponent(this)
        // The custom view must be set before super builds the dialog that shows it.
        setCustomView(createContentView(), withPadding = false)
        return super.onCreateDialog(savedInstanceState)
    }

    companion object {

        /**
         * Assigns the data and callbacks directly on the new instance; nothing is passed through
         * fragment arguments.
         */
        fun create(
            webApp: WebApiApplication,
            subscriptionInfo: WebSubscriptionInfo,
            onConfirm: () -> Unit,
            onDismiss: () -> Unit,
            onPaymentSettings: () -> Unit
        ): VkRedesignSubscriptionSheetDialog {
            val instance =
                VkRedesignSubscriptionSheetDialog()
            with(instance) {
                this.webApp = webApp
                this.subscriptionInfo = subscriptionInfo
                this.onConfirm = onConfirm
                this.onDismiss = onDismiss
                this.onPaymentSettings = onPaymentSettings
            }
            return instance
        }
    }
}
