/*
 * Binds the pay SDK's coupon and payment method rows, and its error snackbar, inside a plain
 * Robolectric Activity themed SdkPay_Light. It checks content descriptions, marker visibility and
 * which item a tap reports. The list helper measures and lays out the RecyclerView at an exact
 * 1000 by 2000 size, so that getChildAt returns bound rows straight away.
 */
package ru.rustore.sdk.pay.internal

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.internal.presentation.ui.view.SdkPaySwitchView

@RunWith(RobolectricTestRunner::class)
class PayRowsTest {

    /**
     * Applies the SDK theme before the root and rows are created, so those views inflate against
     * it.
     */
    private fun screen(): Pair<Activity, FrameLayout> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setTheme(R.style.SdkPay_Light)
        val root = FrameLayout(activity)
        activity.setContentView(root)
        return activity to root
    }

    private fun list(activity: Activity, root: FrameLayout, adapter: RecyclerView.Adapter<*>): RecyclerView {
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        root.addView(list, FrameLayout.LayoutParams(1000, 2000))
        // Measuring and laying out here gives the list its size at once, so the rows are created
        // before the assertions run.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        return list
    }

    @Test
    fun couponRowsDescribeTheirStateAndReportTheToggledCoupon() {
        val (activity, root) = screen()
        val toggled = mutableListOf<Coupon>()
        val adapter = CouponAdapter { toggled.add(it) }
        // A selected first-purchase coupon. Its description lists, in order, the applied state,
        // amount, expiry and first-purchase label.
        val first = Coupon("c1", "100 ₽", "until 01.01.2027", CouponType.FIRST_PURCHASE_ONLY, selected = true, CouponSegment.NEW_USERS)
        val plain = Coupon("c2", "50 ₽", "until 02.01.2027", CouponType.ANY_PURCHASE, selected = false, CouponSegment.OTHER)
        adapter.coupons = listOf(first, plain)
        val list = list(activity, root, adapter)
        val row0 = list.getChildAt(0)
        val row1 = list.getChildAt(1)
        assertEquals(
            "Coupon applied, 100 ₽, until 01.01.2027, First purchase",
            row0.findViewById<View>(R.id.sdk_pay_coupon_item_container).contentDescription,
        )
        // An any-purchase coupon hides the first-purchase label and leaves it out of its
        // description.
        assertEquals(View.GONE, row1.findViewById<TextView>(R.id.sdk_pay_coupon_item_first_purchase).visibility)
        assertEquals("Coupon not applied, 50 ₽, until 02.01.2027", row1.findViewById<View>(R.id.sdk_pay_coupon_item_container).contentDescription)
        // Binding set the switches without reporting; a tap reports that row's coupon.
        assertEquals(emptyList<Coupon>(), toggled)
        // Clicking the switch in row 1 reports the coupon bound to that row, not the first one.
        row1.findViewById<SdkPaySwitchView>(R.id.sdk_pay_coupon_item_switch).performClick()
        assertEquals(listOf(plain), toggled)
    }

    @Test
    fun paymentMethodRowsMarkTheSelectedOptionAndReportTaps() {
        val (activity, root) = screen()
        val clicked = mutableListOf<PaymentMethod>()
        val adapter = PaymentMethodAdapter { clicked.add(it) }
        val phone1 = PaymentMethod.Option("phone-1")
        val phone2 = PaymentMethod.Option("phone-2")
        // submit takes the options together with the selected one, and the marker is visible only
        // on the row for phone2.
        adapter.submit(listOf(phone1, phone2), selected = phone2)
        val list = list(activity, root, adapter)
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.sdk_pay_selection_marker).visibility)
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById<View>(R.id.sdk_pay_selection_marker).visibility)
        // Tapping row 0 reports phone1 even though phone2 is the selected option.
        list.getChildAt(0).findViewById<View>(R.id.sdk_pay_mobile_phone_item_content_layout).performClick()
        assertEquals(listOf<PaymentMethod>(phone1), clicked)
    }

    @Test
    fun errorSnackbarShowsTheMessageWithItsIcon() {
        val (activity, root) = screen()
        val anchor = TextView(activity)
        root.addView(anchor)
        // showErrorSnackbar is called on the anchor view. The main looper is then idled so the
        // snackbar is shown before it is looked up in the decor view.
        anchor.showErrorSnackbar("Payment failed")
        ShadowLooper.idleMainLooper()
        val text = activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals("Payment failed", text.text.toString())
        // Index 0 of compoundDrawables is the left drawable, where the error icon sits.
        assertNotNull(text.compoundDrawables[0])
    }
}
