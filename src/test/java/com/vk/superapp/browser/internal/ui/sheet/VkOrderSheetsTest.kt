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
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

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

        sheet("retry_purchase")!!.dialog!!.findViewById<Button>(R.id.retry_purchase_button).performClick()
        idle()
        assertEquals(listOf("retry", "dismiss"), calls)
        assertNull(sheet("retry_purchase"))
    }

    @Test
    fun resultSheetTakesTextsFromModeAndSubjectFromSign() {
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
}
