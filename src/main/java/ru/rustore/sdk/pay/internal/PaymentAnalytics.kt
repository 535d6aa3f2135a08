package ru.rustore.sdk.pay.internal

import android.util.Log
import ru.rustore.sdk.pay.model.InvoiceId

/** Where a payment error came from. */
internal enum class ErrorSource {
    APPLICATION,
}

/** The payment screens' analytics. */
internal class PaymentAnalytics(val errorTracker: PaymentErrorTracker = PaymentErrorTracker())

/** Records payment errors as analytics events in the log. */
internal class PaymentErrorTracker {
    fun trackError(errorSource: ErrorSource, invoiceId: InvoiceId, errorMessage: String?) {
        Log.w(TAG, "PaymentError source=$errorSource invoiceId=${invoiceId.value} message=$errorMessage")
    }

    private companion object {
        const val TAG = "PaymentAnalytics"
    }
}
