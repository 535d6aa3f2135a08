/*
 * Draws the pay sheet from PaySheetViewModel's state stream and sends taps back to it. The
 * subscription starts in onViewCreated and ends in onDestroyView, so it lives exactly as long as
 * the view. Each state either shows the spinner or fills in the product image, title and payment
 * methods. Mobile phone options go to a RecyclerView adapter, while every other method is rebuilt
 * as a TextView row on each render. Picking a method calls selectPaymentMethod. The proceed
 * button, enabled only when a method is selected, calls proceedPayment.
 */
package ru.rustore.sdk.pay.internal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.observable.subscribe

/** The pay sheet of a subscription update: the product, its payment methods and the pay button. */
internal class PaySheetFragment : Fragment() {

    private val viewModel by viewModels<PaySheetViewModel>()
    private var stateDisposable: Disposable? = null
    /**
     * Belongs to the fragment, not the view, so the same adapter outlives view recreation and is
     * attached to the new list in onViewCreated.
     */
    private val phoneOptions = PaymentMethodAdapter { viewModel.selectPaymentMethod(it) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sdk_pay_pay_sheet_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.sdk_pay_proceed_button).setOnClickListener { viewModel.proceedPayment() }
        view.findViewById<RecyclerView>(R.id.sdk_pay_mobile_phone_options).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = phoneOptions
        }
        // The view captured here is the one passed to render, so each render touches the current
        // view.
        stateDisposable = viewModel.stateObservable.observe().subscribe(onNext = { render(view, it) })
    }

    override fun onDestroyView() {
        // Disposing first keeps render from running against a view that is being torn down.
        stateDisposable?.dispose()
        super.onDestroyView()
    }

    private fun render(view: View, state: PaySheetState) {
        val content = state as? PaySheetState.Content
        view.findViewById<View>(R.id.sdk_pay_pay_sheet_progress).visibility = if (content == null) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.sdk_pay_pay_sheet_content).visibility = if (content == null) View.GONE else View.VISIBLE
        // A Loading state stops here after the visibility swap; the earlier content's views stay
        // as they were, only hidden.
        content ?: return
        view.findViewById<ImageView>(R.id.sdk_pay_product_image).loadImage(
            imageUrl = content.productImageUrl.value,
            placeholder = R.drawable.sdk_pay_ic_product_image_placeholder,
            radius = resources.getDimension(R.dimen.sdk_pay_bottom_sheet_image_product_radius),
        )
        view.findViewById<TextView>(R.id.sdk_pay_product_title).text = content.productTitle.value
        val methods = view.findViewById<LinearLayout>(R.id.sdk_pay_payment_methods)
        // Each render adds one fresh row per method, so without this the rows would pile up on
        // every state change.
        methods.removeAllViews()
        // Mobile phone options are rows of their own list; the other methods are plain rows.
        phoneOptions.submit(content.methods.map { it.paymentMethod }.filterIsInstance<PaymentMethod.Option>(), content.selectedMethod)
        // Each item's selected flag picks the background drawable and sets isSelected; the rows
        // hold no selection of their own.
        content.methods.filter { it.paymentMethod !is PaymentMethod.Option }.forEach { item ->
            methods.addView(TextView(requireContext()).apply {
                text = label(item.paymentMethod)
                // Padding is in raw pixels, not dp.
                setPadding(24, 24, 24, 24)
                background = ContextCompat.getDrawable(
                    context,
                    if (item.selected) R.drawable.sdk_pay_selected_payment_method_item_background
                    else R.drawable.sdk_pay_payment_method_item_background,
                )
                isSelected = item.selected
                setOnClickListener { viewModel.selectPaymentMethod(item.paymentMethod) }
            })
        }
        // Right after loading, selectedMethod is null, so the button stays disabled until a method
        // is chosen.
        view.findViewById<View>(R.id.sdk_pay_proceed_button).isEnabled = content.selectedMethod != null
    }

    /**
     * This when has no else, so a new PaymentMethod subtype needs a branch here for the code to
     * compile; every Option, whatever its id, gets the same mobile phone label.
     */
    private fun label(method: PaymentMethod): String = when (method) {
        is PaymentMethod.Option -> getString(R.string.sdk_pay_mobile_phone_payment)
        PaymentMethod.CardPayment -> getString(R.string.sdk_pay_method_card)
        is PaymentMethod.RemoveBinding -> getString(R.string.sdk_pay_method_saved_card, method.bindingId)
        PaymentMethod.InstalmentPayment -> getString(R.string.sdk_pay_method_instalments)
        is PaymentMethod.BankPayment -> getString(R.string.sdk_pay_method_bank, method.bank.name)
        PaymentMethod.ExternalPayment -> getString(R.string.sdk_pay_method_external)
        PaymentMethod.SbpPayment -> getString(R.string.sdk_pay_method_sbp)
        PaymentMethod.CashPayment -> getString(R.string.sdk_pay_method_cash)
        is PaymentMethod.UnsupportedPayment -> getString(R.string.sdk_pay_method_unsupported, method.type)
    }
}
