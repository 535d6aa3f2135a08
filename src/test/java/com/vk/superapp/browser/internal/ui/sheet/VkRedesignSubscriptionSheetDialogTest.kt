/*
 * Checks the redesigned subscription sheet for a game. show builds the sheet through create with a
 * subscription info whose trial length varies, attaches it to the activity's fragment manager
 * under "subscription", and runs the looper. Three lambdas record confirm, dismiss and settings
 * into a shared list, so each test checks which outcome is reported and how many times. Without a
 * trial the sheet shows a price. With a trial it shows the free period and a legal text that links
 * to the payment settings.
 */
package com.vk.superapp.browser.internal.ui.sheet

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.vk.superapp.api.dto.app.WebApiApplication
import com.vk.superapp.api.dto.app.WebSubscriptionInfo
import com.vk.superapp.browser.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VkRedesignSubscriptionSheetDialogTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * Both show calls in one test share this list, so the second sheet's outcome is appended after
     * the first sheet's.
     */
    private val calls = mutableListOf<String>()
    private val game = WebApiApplication(7L, "Domovoy", isGame = true)

    private fun show(trialDays: Int): VkRedesignSubscriptionSheetDialog {
        // Only trialDays changes between the tests. The price text "10 votes per 30 days" is built
        // from the values given here.
        val info = WebSubscriptionInfo(null, null, 10, 30, trialDays, 30, null, 10.0)
        return VkRedesignSubscriptionSheetDialog.create(game, info, { calls += "confirm" }, { calls += "dismiss" }, { calls += "settings" })
            .also { it.show(activity.supportFragmentManager, "subscription"); idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun VkRedesignSubscriptionSheetDialog.text(id: Int) = requireDialog().findViewById<TextView>(id)

    @Test
    fun offersTheSubscriptionAndReportsOneOutcome() {
        val sheet = show(trialDays = 0)
        assertEquals("Subscription in the game Domovoy", sheet.text(R.id.title).text.toString())
        assertEquals("10 votes per 30 days", sheet.text(R.id.price).text.toString())
        sheet.text(R.id.confirm_button).performClick()
        idle()
        assertEquals(listOf("confirm"), calls)

        // A fresh sheet closed with cancel adds "dismiss", so the list holds one entry for each
        // sheet.
        show(trialDays = 0).text(R.id.cancel_button).performClick()
        idle()
        assertEquals(listOf("confirm", "dismiss"), calls)
    }

    @Test
    fun aTrialIsOfferedFreeAndItsLegalTextLinksThePaymentSettings() {
        val sheet = show(trialDays = 7)
        assertEquals("7 days free", sheet.text(R.id.price).text.toString())
        assertEquals("Try for free", sheet.text(R.id.confirm_button).text.toString())
        val legal = sheet.text(R.id.payment_legal_info).text as Spanned
        // single() fails unless the legal text holds exactly one clickable span.
        val link = legal.getSpans(0, legal.length, ClickableSpan::class.java).single()
        assertEquals("«payment settings»", legal.subSequence(legal.getSpanStart(link), legal.getSpanEnd(link)).toString())
        // Calls the span's handler as a tap on the link would; it must report "settings" and
        // nothing else.
        link.onClick(sheet.text(R.id.payment_legal_info))
        idle()
        assertEquals(listOf("settings"), calls)
    }
}
