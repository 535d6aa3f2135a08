/*
 * Checks the screen that openBank shows for binding "b-1" and purchase "p-1" during an application
 * purchase. It should head the screen with the package name as title and the application purchase
 * subtitle, and show the logo view.
 */
package ru.rustore.sdk.pay.internal

import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.rustore.sdk.pay.ApplicationInteractor
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.internal.presentation.ui.PayActivity
import ru.rustore.sdk.pay.model.PackageName
import ru.rustore.sdk.pay.model.PurchaseId

@RunWith(RobolectricTestRunner::class)
class PurchaseWithSbpFragmentTest {

    @Test
    fun sbpScreenShowsTheApplicationBeingBought() {
        val app = RuntimeEnvironment.getApplication()
        ApplicationInteractor(PayController(app)).purchase(PackageName("com.example.game"))
        val activity = Robolectric.buildActivity(PayActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        PayClientHolder.serviceLocator!!.paymentResultRouter.navigator.openBank(BindingId("b-1"), PurchaseId("p-1"))
        // Fifty drained rounds with 5 ms pauses, as in the other screen tests, let the screen's
        // content arrive before the asserts.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }

        // For an application purchase, the title is the package name itself.
        assertEquals("com.example.game", activity.findViewById<TextView>(R.id.sdk_pay_product_title).text.toString())
        assertEquals(app.getString(R.string.sdk_pay_application_purchase_subtitle), activity.findViewById<TextView>(R.id.sdk_pay_product_subtitle).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.sdk_pay_rustore_logo).visibility)
    }
}
