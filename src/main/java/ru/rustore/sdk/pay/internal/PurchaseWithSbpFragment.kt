/*
 * Shows the item being bought through SBP: image, title, subtitle, store logo and optional user
 * info. The bindingId and purchaseId arguments build the view model. onViewCreated binds the views
 * and subscribes to the view model's state, and onDestroyView disposes that subscription.
 * Application states render through handlePurchaseModel and Product states through handleProduct;
 * Idle and any other state leave the views as they are.
 */
package ru.rustore.sdk.pay.internal

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import java.io.Serializable
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.observable.subscribe

internal class PurchaseWithSbpFragment: Fragment(R.layout.sdk_pay_purchase_with_sbp_binding_fragment) {

    companion object {
        private const val ZERO = 0
    }

    private var subscription: Disposable? = null

    private var productImage: ImageView? = null
    private var productTitle: TextView? = null
    private var productSubtitle: TextView? = null
    private var rustoreLogo: ImageView? = null

    private var userInfo: LinearLayout? = null
    private var userName: TextView? = null
    private var userAvatar: ImageView? = null

    /**
     * Built lazily on first access, so both argument keys must be present by then. A missing or
     * wrongly typed value makes requireNotNull throw. Only bindingId.value reaches the factory.
     */
    private val viewModel by viewModels<PurchaseWithSbpViewModel> {
        val bindingId = requireNotNull(requireArguments().serializable<BindingId>("bindingId"))
        val purchaseId = requireNotNull(requireArguments().serializable<PurchaseId>("purchaseId"))
        PurchaseWithSbpViewModelFactory(bindingId.value, purchaseId)
    }

    /**
     * Ties state updates to the view lifecycle, so no callback touches views after they are gone;
     * onViewCreated subscribes again for each new view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        subscription?.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        productImage = view.findViewById(R.id.sdk_pay_product_image)
        productTitle = view.findViewById(R.id.sdk_pay_product_title)
        productSubtitle = view.findViewById(R.id.sdk_pay_product_subtitle)
        rustoreLogo = view.findViewById(R.id.sdk_pay_rustore_logo)

        userInfo = view.findViewById(R.id.sdk_pay_user_info)
        // Name and avatar are looked up inside userInfo, so both stay null if that container is
        // absent.
        userName = userInfo?.findViewById(R.id.sdk_pay_user_name)
        userAvatar = userInfo?.findViewById(R.id.sdk_pay_user_avatar)

        subscription = viewModel.state
            .observe()
            .subscribe(
                onNext = { purchaseWithSbpStatus ->
                    when (purchaseWithSbpStatus) {
                        is PurchaseWithSbpState.Idle -> Unit
                        is PurchaseWithSbpState.Application -> {
                            rustoreLogo?.isVisible = true
                            handlePurchaseModel(
                                product = purchaseWithSbpStatus.model.application
                            )
                        }
                        is PurchaseWithSbpState.Product -> {
                            // Unlike the Application branch, which always shows the logo, the logo
                            // here follows the state's flag.
                            rustoreLogo?.isVisible = !purchaseWithSbpStatus.isRustoreLogoHidden
                            purchaseWithSbpStatus.model.product
                                .handleProduct(purchaseWithSbpStatus.userData)
                        }
                        else -> Unit
                    }
                }
            )
    }

    /**
     * The subtitle is always the application-purchase string, whatever the lookup contains.
     */
    private fun handlePurchaseModel(
        product: AttachmentLookup
    ) {
        productImage?.loadImage(
            imageUrl = product.icon.value,
            placeholder = R.drawable.sdk_pay_ic_product_image_placeholder,
            radius = resources.getDimension(
                R.dimen.sdk_pay_bottom_sheet_image_product_radius
            )
        )
        productTitle?.text = product.title.value
        productSubtitle?.text = getString(R.string.sdk_pay_application_purchase_subtitle)
    }

    private fun ProductInfo.handleProduct(
        userData: UserInfo?
    ) {
        productImage?.loadImage(
            imageUrl = icon.value,
            placeholder = R.drawable.sdk_pay_ic_product_image_placeholder,
            radius = resources.getDimension(
                R.dimen.sdk_pay_bottom_sheet_image_product_radius
            )
        )
        productTitle?.text = title.value
        // This when has no else, so any new ProductInfo subtype must add its own subtitle here.
        productSubtitle?.text = when (this) {
            is ProductInfo.Product -> getString(R.string.sdk_pay_product_purchase_subtitle)
            is ProductInfo.Subscription -> getString(R.string.sdk_pay_subscription_purchase_subtitle)
        }

        // With user data, the name is set and the block is shown. Without it, the block is hidden.
        // In the Application branch this block's visibility is never changed.
        userData?.let {
            userName?.text = it.name
            // The avatar loads only when both avatar and its value are non-null; its radius 64f /
            // 16f evaluates to 4f.
            it.avatar?.value?.let { iconUrl ->
                userAvatar?.loadImage(
                    imageUrl = iconUrl,
                    placeholder = R.drawable.sdk_pay_no_user_avatar,
                    radius = 64f / 16f
                )
            }
            userInfo?.isVisible = true
        } ?: run { userInfo?.isVisible = false }
    }
}

// Reads a serializable argument with the typed API on Android 13+ and a checked cast below it.
private inline fun <reified T : Serializable> Bundle.serializable(key: String): T? =
    if (Build.VERSION.SDK_INT >= 33) {
        // API 33 adds the overload that checks the class; older versions use the untyped getter.
        getSerializable(key, T::class.java)
    } else {
        // as? turns a value of another type into null, which requireNotNull in the view model
        // factory then rejects.
        getSerializable(key) as? T
    }
