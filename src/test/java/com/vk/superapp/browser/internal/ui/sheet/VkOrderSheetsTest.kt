/*
 * Covers the order-related bottom sheets shown in a plain FragmentActivity. Each test builds a
 * sheet with a callback that records its calls in a list, shows it, and runs the main looper so
 * the fragment transaction commits. It then finds the sheet by tag and clicks views in its dialog.
 * The recorded list checks both which callback fires and how many times dismissal is reported. A
 * null lookup afterwards shows that the sheet was removed from the fragment manager. The texts are
 * compared in full, so their price, plural and title formatting is checked too.
 */
package com.vk.superapp.browser.internal.ui.sheet

import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.vk.core.ui.bottomsheet.ModalBottomSheet
import com.vk.superapp.browser.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VkOrderSheetsTest {
    /**
     * JUnit creates a new test instance for each test, so each test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns null once the sheet has been removed, which is how the tests check that a click
     * closed it.
     */
    private fun sheet(tag: String) = activity.supportFragmentManager.findFragmentByTag(tag) as ModalBottomSheet?

    @Test
    fun retrySheetReportsTheChoiceThenItsDismissal() {
        val calls = mutableListOf<String>()
        VkOrderRetryPurchaseSheetDialog(activity, object : VkOrderRetryPurchaseSheetDialog.Callback {
            override fun onRetry() { calls += "retry" }
            override fun onCancel() { calls += "cancel" }
            override fun onDismiss() { calls += "dismiss" }
        }).show()
        idle()

        // The retry sheet is tagged "retry_purchase"; the other sheets are looked up under an
        // empty tag.
        sheet("retry_purchase")!!.dialog!!.findViewById<Button>(R.id.retry_purchase_button).performClick()
        idle()
        // The choice is reported first, then the dismissal, and onCancel is not called.
        assertEquals(listOf("retry", "dismiss"), calls)
        assertNull(sheet("retry_purchase"))
    }

    @Test
    fun resultSheetTakesTextsFromModeAndSubjectFromSign() {
        // isPositive is true while mode is NEGATIVE, and all three texts checked below are the
        // negative ones.
        VkOrderResultSheetDialog(activity).show(isPositive = true, mode = VkOrderResultSheetDialog.Mode.NEGATIVE)
        idle()

        val dialog = sheet("")!!.dialog!!
        assertEquals("Something went wrong", dialog.findViewById<TextView>(R.id.order_result_title).text.toString())
        assertEquals("The purchase did not go through.", dialog.findViewById<TextView>(R.id.order_result_message).text.toString())
        val button = dialog.findViewById<Button>(R.id.order_result_button)
        assertEquals("Back to the app", button.text.toString())
        button.performClick()
        idle()
        assertNull(sheet(""))
    }

    @Test
    fun confirmSheetTitlesTheOrderAndReportsTheAutoBuyChoiceAndOneDismissal() {
        val calls = mutableListOf<String>()
        val callback = object : VkOrderConfirmSheetDialog.Callback {
            override fun onConfirm(isAutoBuyChecked: Boolean?) { calls += "confirm:$isAutoBuyChecked" }
            override fun onDismiss() { calls += "dismiss" }
        }
        // Price 5 and balance 1 give the plural "votes" in the title and the singular "vote" in
        // the description.
        val order = VkOrderConfirmSheetDialog.OrderInfo("Sword", balance = 1, price = 5, icon = null)
        VkOrderConfirmSheetDialog(activity, callback).showOrderInfo(order, VkOrderConfirmSheetDialog.AutoBuyInfo(true, false))
        idle()
        var dialog = sheet("")!!.dialog!!
        assertEquals("Buy Sword for 5 votes?", dialog.findViewById<TextView>(R.id.order_title).text.toString())
        assertEquals("Your balance: 1 vote", dialog.findViewById<TextView>(R.id.order_description).text.toString())
        // After a click on the auto-buy container, confirming passes true to onConfirm.
        dialog.findViewById<android.view.View>(R.id.auto_buy_check_container).performClick()
        dialog.findViewById<Button>(R.id.order_confirm_button).performClick()
        idle()
        assertEquals(listOf("confirm:true", "dismiss"), calls)

        calls.clear()
        // A second sheet with the other AutoBuyInfo flags is closed rather than confirmed.
        VkOrderConfirmSheetDialog(activity, callback).showOrderInfo(order, VkOrderConfirmSheetDialog.AutoBuyInfo(false, true))
        idle()
        dialog = sheet("")!!.dialog!!
        dialog.findViewById<Button>(R.id.close_button).performClick()
        idle()
        // Closing reports exactly one dismissal and no confirmation.
        assertEquals(listOf("dismiss"), calls)
        assertNull(sheet(""))
    }

    @Test
    fun cancelSubscriptionSheetShowsThePriceAndReportsOneDismissalOnClose() {
        val calls = mutableListOf<String>()
        val sheet = ConfirmSubscriptionCancelBottomSheet(activity, object : ConfirmSubscriptionCancelBottomSheet.Listener {
            override fun onConfirm() { calls += "confirm" }
            override fun onDismiss() { calls += "dismiss" }
        })
        // The expected texts take the price 3 and the names "Gold" and "Monthly" from this
        // subscription.
        sheet.show(com.vk.superapp.api.dto.app.GameSubscription(3, "Gold", "Monthly", 3, "", isPrimary = false))
        idle()
        val dialog = sheet("")!!.dialog!!
        assertEquals("3 votes a month", dialog.findViewById<TextView>(R.id.subscription_price).text.toString())
        assertEquals("Cancel \"Gold\" (Monthly)?", dialog.findViewById<TextView>(R.id.subscription_description).text.toString())
        // The close button gives only onDismiss, never onConfirm.
        dialog.findViewById<Button>(R.id.close_button).performClick()
        idle()
        assertEquals(listOf("dismiss"), calls)
    }
}
