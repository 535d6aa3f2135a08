/*
 * Shows the ESIA not-confirmed sheet on a bare FragmentActivity and checks its two buttons. The
 * help button opens an external FAQ page with ACTION_VIEW and finishes the activity when
 * finishActivity is true. The phone button opens the phone entry screen and leaves the activity
 * running when it is false. showAndClick also pins the button labels and their order before it
 * clicks.
 */
package com.vk.auth.oauth.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.vk.auth.enterphone.EnterPhoneFragment
import com.vk.auth.main.AuthRouterImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EsiaAccountNotConfirmedModalTest {

    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Both tests go through this helper, so each run asserts that the sheet shows exactly these
     * two buttons in this order; first then throws NoSuchElementException if the label is missing.
     */
    private fun showAndClick(finishActivity: Boolean, label: String): FragmentActivity {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        EsiaAccountNotConfirmedModal(AuthRouterImpl(activity)).show(activity, finishActivity)
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("EsiaAccountNotConfirmed") as com.vk.core.ui.bottomsheet.ModalBottomSheet
        val shown = buttons(sheet.dialog!!.window!!.decorView)
        assertEquals(listOf("Sign in with phone", "How to confirm"), shown.map { it.text.toString() })
        shown.first { it.text == label }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun helpOpensTheFaqAndClosesTheActivity() {
        val activity = showAndClick(finishActivity = true, label = "How to confirm")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://www.gosuslugi.ru/help/faq/login/2", intent.dataString)
        // With finishActivity = true, the activity closes as the page opens.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun phoneButtonOpensThePhoneEntryAndKeepsTheActivity() {
        val activity = showAndClick(finishActivity = false, label = "Sign in with phone")
        // The phone entry screen is identified by the "screen" extra of the started intent.
        assertEquals(EnterPhoneFragment::class.java.name, shadowOf(activity).nextStartedActivity.getStringExtra("screen"))
        assertFalse(activity.isFinishing)
    }
}
