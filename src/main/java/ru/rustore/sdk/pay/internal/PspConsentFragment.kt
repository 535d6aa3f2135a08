/*
 * Shows a consent screen for one purchase: argument values build the view model, whose state
 * stream picks which of three panels is visible. Grant and deny record analytics; they and retry
 * send a consent status to the view model, while deny on an already denied status and the
 * payment-methods button pop the back stack. The subscription lives from onViewCreated to
 * onDestroyView.
 */
package ru.rustore.sdk.pay.internal

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.observable.subscribe

internal class PspConsentFragment : Fragment(R.layout.sdk_pay_psp_consent_fragment) {

    /**
     * This factory runs on first viewModel access, so the arguments must be set by then; a missing
     * or mistyped value fails requireNotNull with IllegalArgumentException.
     */
    private val viewModel by viewModels<ConsentViewModel> {
        // getSerializable(String, Class) is only available from API 33
        val consentStatus = requireNotNull(
            if (Build.VERSION.SDK_INT >= 33) {
                requireArguments().getSerializable(ARG_CONSENT_STATUS, ConsentStatus::class.java)
            } else {
                // The safe cast turns a wrong type into null, so requireNotNull reports it rather
                // than a ClassCastException.
                requireArguments().getSerializable(ARG_CONSENT_STATUS) as? ConsentStatus
            }
        )
        val purchaseId = requireNotNull(
            if (Build.VERSION.SDK_INT >= 33) {
                requireArguments().getSerializable(ARG_PURCHASE_ID, PurchaseId::class.java)
            } else {
                requireArguments().getSerializable(ARG_PURCHASE_ID) as? PurchaseId
            }
        )
        ConsentViewModelFactory(
            consentStatus,
            purchaseId,
        )
    }

    /**
     * These stay null until onViewCreated; every use is a safe call, so a view missing from the
     * layout is skipped.
     */
    private var progressIndicator: View? = null
    private var consentContentView: View? = null
    private var errorContentView: View? = null
    private var offerTextView: TextView? = null
    private var grantButton: Button? = null
    private var denyButton: Button? = null
    private var retryButton: Button? = null
    private var paymentMethodsButton: Button? = null

    private var consentDisposable: Disposable? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends state updates when the view is destroyed; a new view gets a fresh subscription in
        // onViewCreated.
        consentDisposable?.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        consentContentView = view.findViewById(R.id.sdk_pay_psp_consent_content)
        errorContentView = view.findViewById(R.id.sdk_pay_psp_consent_error_content)
        grantButton = view.findViewById(R.id.sdk_pay_psp_consent_grant_button)
        denyButton = view.findViewById(R.id.sdk_pay_psp_consent_deny_button)
        retryButton = view.findViewById(R.id.sdk_pay_psp_consent_retry_button)
        paymentMethodsButton = view.findViewById(R.id.sdk_pay_psp_consent_payment_methods_button)
        offerTextView = view.findViewById(R.id.sdk_pay_psp_consent_offer_text)
        progressIndicator = view.findViewById(R.id.sdk_pay_psp_consent_progress_indicator)

        offerTextView?.let {
            it.setClickableLink(
                fullText = getString(R.string.sdk_pay_offer_consent),
                linkText = getString(R.string.sdk_pay_offer_link_text),
                onClick = { viewModel.openOffer() },
            )
        }

        // Listeners are attached before subscribing, so they are in place even if the first state
        // renders immediately.
        setupButtonListeners()
        // Each state shows one panel and hides the other two; for example, Error hides content and
        // progress.
        consentDisposable = viewModel.stateObservable.observe().subscribe(onNext = {
            when (it) {
                is ConsentState.Content -> {
                    progressIndicator?.visibility = View.GONE
                    errorContentView?.visibility = View.GONE
                    consentContentView?.visibility = View.VISIBLE
                }

                is ConsentState.Loading -> {
                    consentContentView?.visibility = View.GONE
                    errorContentView?.visibility = View.GONE
                    progressIndicator?.visibility = View.VISIBLE
                }

                is ConsentState.Error -> {
                    consentContentView?.visibility = View.GONE
                    progressIndicator?.visibility = View.GONE
                    errorContentView?.visibility = View.VISIBLE
                }
            }
        })
    }

    private fun setupButtonListeners() {
        grantButton?.setOnClickListener {
            val status = ConsentStatus.GRANTED
            // Analytics are sent before the update, with the current purchase's invoice id, or
            // null when the repository holds no purchase.
            viewModel.analytics.trackConsent(
                status,
                viewModel.paymentSource(),
                viewModel.purchaseInteractor.repository.state.purchase?.invoiceId,
                viewModel.purchaseId,
            )
            viewModel.updateConsent(status)
        }
        denyButton?.setOnClickListener {
            val status = ConsentStatus.DENIED
            viewModel.analytics.trackConsent(
                status,
                viewModel.paymentSource(),
                viewModel.purchaseInteractor.repository.state.purchase?.invoiceId,
                viewModel.purchaseId,
            )
            // Denying an already denied consent closes the screen
            if (viewModel.consentStatus == status) {
                // The screen closes through the back stack; if the fragment manager is null,
                // nothing happens.
                viewModel.router.navigator.fragmentManager()?.popBackStack()
            } else {
                // From any other status, such as GRANTED, DENIED is sent to the view model.
                viewModel.updateConsent(status)
            }
        }
        retryButton?.setOnClickListener {
            // Retry re-sends the status held by the Error state; in any other state the tap does
            // nothing.
            val state = viewModel.state.value
            if (state is ConsentState.Error) {
                viewModel.updateConsent(state.consentStatus)
            }
        }
        paymentMethodsButton?.setOnClickListener {
            // Leaves the screen without sending analytics or changing consent.
            viewModel.router.navigator.fragmentManager()?.popBackStack()
        }
    }

    companion object {
        /**
         * Keys the view model factory reads; values must be stored under them with matching types.
         */
        private const val ARG_CONSENT_STATUS = "consentStatus"
        private const val ARG_PURCHASE_ID = "purchaseId"
    }
}
