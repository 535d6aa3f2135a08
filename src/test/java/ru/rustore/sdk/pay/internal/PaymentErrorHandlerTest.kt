/*
 * Invokes a PaymentErrorHandler as a function with a card error and checks the order of its
 * effects. First the failed state goes to resultCallback, then PaymentFailedEvent goes to
 * errorCallback. Last, one analytics line is logged under the PaymentAnalytics tag, carrying the
 * invoice id and the error message.
 */
package ru.rustore.sdk.pay.internal

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import ru.rustore.sdk.pay.model.InvoiceId

@RunWith(RobolectricTestRunner::class)
class PaymentErrorHandlerTest {

    @Test
    fun failureSetsTheFailedStateThenSendsTheEventThenTracksTheError() {
        val calls = mutableListOf<Any>()
        val handler = PaymentErrorHandler(
            resultCallback = { calls += it },
            resultArg = PaymentState.Failed,
            errorCallback = { calls += it },
            analytics = PaymentAnalytics(),
            paymentMethod = ErrorSource.APPLICATION,
            invoiceId = InvoiceId("invoice-7"),
        )

        handler(IllegalStateException("card declined"))

        // Both callbacks append to the same list, so list equality also checks that the state
        // comes before the event.
        assertEquals(listOf<Any>(PaymentState.Failed, PaymentFailedEvent), calls)
        val tracked = ShadowLog.getLogsForTag("PaymentAnalytics").single().msg
        assertTrue(tracked, tracked.contains("invoice-7") && tracked.contains("card declined"))
    }
}
