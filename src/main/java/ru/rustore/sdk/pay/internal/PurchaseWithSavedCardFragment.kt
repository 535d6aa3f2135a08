/*
 * Shows payment of a purchase with an already bound card inside a sheet. onViewCreated binds
 * views, subscribes to the view model's state stream, then reads the card binding id from the
 * arguments and starts a payment for whichever purchase the current billing target points to. Each
 * Application, Product or UpdateSubscription state fills the header (image, title, subtitle,
 * progress text). It then either loads the payment URL in a JavaScript-enabled WebView or shows
 * the progress view. WebView state goes into the fragment's bundle on save, and the state
 * subscription lives from onViewCreated until onDestroyView.
 */
package ru.rustore.sdk.pay.internal

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.Url
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.observable.subscribe

@SuppressLint("SetJavaScriptEnabled")
internal class PurchaseWithSavedCardFragment : Fragment(R.layout.sdk_pay_purchase_with_saved_card_fragment) {
    /**
     * Created lazily and scoped to this fragment by viewModels(), so it outlives view recreation
     * on configuration changes.
     */
    private val viewModel by viewModels<PaymentViewModel>()
    /**
     * View references are assigned in onViewCreated and used only through ?., so a view absent
     * from the layout is skipped rather than crashing.
     */
    private var productImage: ImageView? = null
    private var productTitle: TextView? = null
    private var productSubtitle: TextView? = null
    private var webView: WebView? = null
    private var progressContent: View? = null
    private var progressText: TextView? = null
    private var rustoreLogo: ImageView? = null
    private var userInfo: LinearLayout? = null
    private var userName: TextView? = null
    private var userAvatar: ImageView? = null

    private var url: String? = null
    /**
     * Disposed in onDestroyView so states stop reaching views that are gone.
     */
    private var stateSubscription: Disposable? = null

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        productImage = view.findViewById(R.id.sdk_pay_product_image)
        productTitle = view.findViewById(R.id.sdk_pay_product_title)
        productSubtitle = view.findViewById(R.id.sdk_pay_product_subtitle)
        webView = view.findViewById(R.id.sdk_pay_payment_web_view)
        progressContent = view.findViewById(R.id.sdk_pay_progress_content)
        progressText = view.findViewById(R.id.sdk_pay_payment_progress_text)
        rustoreLogo = view.findViewById(R.id.sdk_pay_rustore_logo)
        userInfo = view.findViewById(R.id.sdk_pay_user_info)
        userName = userInfo?.findViewById(R.id.sdk_pay_user_name)
        userAvatar = userInfo?.findViewById(R.id.sdk_pay_user_avatar)
        // The subscription is made before startPayment is called below. The lambda captures this
        // call's savedInstanceState, so every later state with a URL hands that same bundle to
        // loadPaymentUrl.
        stateSubscription =
            viewModel.stateSubject.observe()
                .subscribe { paymentState ->
                    when (paymentState) {
                        is PaymentState.Application -> {
                            // Application purchases always show the store logo.
                            rustoreLogo?.isVisible = true
                            with(paymentState.purchase.applicationInfo) {
                                productImage?.loadImage(
                                    imageUrl = icon.value,
                                    placeholder = R.drawable.sdk_pay_ic_product_image_placeholder,
                                    radius =
                                        resources.getDimension(R.dimen.sdk_pay_bottom_sheet_image_product_radius),
                                )
                                productTitle?.text = title.value
                            }
                            // The subtitle is a fixed string here, unlike the Product branch,
                            // which picks it by item type.
                            productSubtitle?.text = getString(R.string.sdk_pay_application_purchase_subtitle)
                            progressText?.text = getString(R.string.sdk_pay_waiting_payment_result_text)
                            loadPaymentUrl(paymentState.url, savedInstanceState)
                        }

                        is PaymentState.Product -> {
                            // White-label purchases hide the store logo. For example,
                            // whiteLabelEnabled = true leaves it hidden, and false shows it.
                            if (paymentState.whiteLabelEnabled) {
                                rustoreLogo?.isVisible = false
                            } else {
                                rustoreLogo?.isVisible = true
                            }
                            with(paymentState.purchase.item) {
                                productImage?.loadImage(
                                    imageUrl = icon.value,
                                    placeholder = R.drawable.sdk_pay_ic_product_image_placeholder,
                                    radius =
                                        resources.getDimension(R.dimen.sdk_pay_bottom_sheet_image_product_radius),
                                )
                                productTitle?.text = title.value
                                // This when is an expression, so it must cover every PurchaseItem
                                // subtype; a new subtype needs its own subtitle string here.
                                productSubtitle?.text =
                                    when (this) {
                                        is PurchaseItem.ProductItem ->
                                            getString(R.string.sdk_pay_product_purchase_subtitle)
                                        is PurchaseItem.SubscriptionItem ->
                                            getString(R.string.sdk_pay_subscription_purchase_subtitle)
                                    }
                            }
                            progressText?.text = getString(R.string.sdk_pay_waiting_payment_result_text)
                            val user = paymentState.user
                            // The user block appears only when user info is present. With a user
                            // but no avatar, the name is set and the avatar view is left as it
                            // was.
                            if (user != null) {
                                userName?.text = user.name
                                user.avatar?.let { avatar ->
                                    userAvatar?.loadImage(
                                        imageUrl = avatar.value,
                                        placeholder = R.drawable.sdk_pay_no_user_avatar,
                                        radius = 4f,
                                    )
                                }
                                userInfo?.isVisible = true
                            } else userInfo?.isVisible = false
                            loadPaymentUrl(paymentState.url, savedInstanceState)
                        }

                        is PaymentState.UpdateSubscription -> {
                            // Subscription updates always show the logo, hide the user block and
                            // use the update-specific progress text.
                            rustoreLogo?.isVisible = true
                            with(paymentState.purchase.item) {
                                productImage?.loadImage(
                                    imageUrl = icon.value,
                                    placeholder = R.drawable.sdk_pay_ic_product_image_placeholder,
                                    radius =
                                        resources.getDimension(R.dimen.sdk_pay_bottom_sheet_image_product_radius),
                                )
                                productTitle?.text = title.value
                            }
                            productSubtitle?.text = getString(R.string.sdk_pay_subscription_subtitle)
                            progressText?.text =
                                getString(R.string.sdk_pay_waiting_subscription_update_result_text)
                            userInfo?.isVisible = false
                            loadPaymentUrl(paymentState.url, savedInstanceState)
                        }

                        is PaymentState.IdleState, is PaymentState.Failed -> Unit
                    }
                }
        // A missing or blank binding id reports InvalidCardBindingIdException and returns before
        // any payment starts; the state subscription above stays active.
        val bindingId = requireArguments().getString("bindingIdKey")
        // Reads the lazy view model once into a local for the steps below.
        val viewModel = viewModel
        if (bindingId.isNullOrBlank()) {
            viewModel.handleError(RuStorePaymentException.InvalidCardBindingIdException())
            return
        }
        // The billing target decides which purchase holder supplies the purchase id, invoice id
        // and pay action.
        val billingTarget = viewModel.component.billingTargetInteractor.repository.billingTargetHolder.target
        when (billingTarget) {
            is BillingTarget.ApplicationTarget -> {
                // If the holder has no purchase, the let is skipped, so no payment starts and no
                // error is reported.
                viewModel.component.appPurchaseInteractor.repository.appPurchaseHolder.purchase?.let {
                    viewModel.startPayment(
                        purchaseId = it.purchaseId,
                        bindingId = bindingId,
                        purchaseOrder = PaymentAction.ApplicationAction.Pay(it),
                        invoiceId = it.invoiceId,
                    )
                }
            }

            is BillingTarget.ProductTarget -> {
                viewModel.component.productPurchaseInteractor.repository.productPurchaseHolder.purchase?.let {
                    viewModel.startPayment(
                        purchaseId = it.purchaseId,
                        bindingId = bindingId,
                        purchaseOrder = PaymentAction.ProductAction.Pay(it),
                        invoiceId = it.invoiceId,
                    )
                }
            }

            is BillingTarget.UpdateSubscriptionTarget -> {
                // Subscription updates read the product purchase holder and pay with
                // ProductAction.Pay, exactly as ProductTarget does.
                viewModel.component.productPurchaseInteractor.repository.productPurchaseHolder.purchase?.let {
                    viewModel.startPayment(
                        purchaseId = it.purchaseId,
                        bindingId = bindingId,
                        purchaseOrder = PaymentAction.ProductAction.Pay(it),
                        invoiceId = it.invoiceId,
                    )
                }
            }

            // No billing target at all is reported as an invalid active purchase.
            null -> viewModel.handleError(RuStorePaymentException.RuStorePayInvalidActivePurchase())
        }
    }

    /**
     * WebView state is nested in its own bundle under WEB_VIEW_STATE_KEY, which setupWebView reads
     * back. With no WebView, an empty bundle is stored.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val webViewBundle = Bundle()
        webView?.saveState(webViewBundle)
        outState.putBundle(WEB_VIEW_STATE_KEY, webViewBundle)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops state delivery; a later onViewCreated makes a fresh subscription.
        stateSubscription?.dispose()
    }

    /**
     * With a URL, it records it, hides progress, configures and shows the WebView and loads the
     * page. Without one, the progress view is shown and the WebView hidden.
     */
    private fun loadPaymentUrl(
        paymentUrl: Url?,
        savedInstanceState: Bundle?,
    ) {
        when {
            paymentUrl != null -> {
                url = paymentUrl.value
                progressContent?.isVisible = false
                // Setup runs before loadUrl because an added JavaScript interface only becomes
                // visible to pages loaded after it is added, and JavaScript must be enabled before
                // the page runs.
                setupWebView(savedInstanceState)
                webView?.isVisible = true
                webView?.loadUrl(paymentUrl.value)
            }

            else -> {
                progressContent?.isVisible = true
                webView?.isVisible = false
            }
        }
    }

    /**
     * Runs each time a state with a URL arrives, so the bridge, client and touch listener are
     * applied again on every such state.
     */
    private fun setupWebView(savedInstanceState: Bundle?) {
        webView?.apply {
            // The page's script sees this object as window.Android; the bridge is built around the
            // view model's proceedPostMessage.
            addJavascriptInterface(JsBridge(viewModel::proceedPostMessage), "Android")
            webViewClient =
                PaymentWebViewClient(
                    webView = this,
                    fragment = this@PurchaseWithSavedCardFragment,
                )
            // Needed for the payment page's script and for the bridge above to be callable.
            settings.javaScriptEnabled = true
            setOnTouchListener(::onWebViewTouch)
        }
        // Restoring applies only when the fragment is recreated with a saved bundle;
        // loadPaymentUrl still calls loadUrl right after.
        savedInstanceState?.getBundle(WEB_VIEW_STATE_KEY)?.let { webViewState ->
            webView?.restoreState(webViewState)
        }
    }

    companion object {
        /**
         * The same key is used by onSaveInstanceState to write and by setupWebView to read.
         */
        private const val WEB_VIEW_STATE_KEY = "webViewState"

        // Keeps the parent from intercepting gestures while the web view is touched.
        @SuppressLint("ClickableViewAccessibility")
        private fun onWebViewTouch(
            view: View,
            event: MotionEvent,
        ): Boolean {
            // DOWN and MOVE block the parent's interception, and UP releases it; other actions
            // leave the flag as it is.
            with(event) {
                when (action) {
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                        view.parent.requestDisallowInterceptTouchEvent(true)
                    }

                    MotionEvent.ACTION_UP -> view.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            // Returning false leaves the event unconsumed, so the WebView still scrolls and
            // receives taps.
            return false
        }
    }
}
