/*
 * Checks that the unavailable-account bottom sheet shows the given phone inside a colored span,
 * and that its restore button starts an activity whose URI path ends in /restore and whose login
 * query parameter is that phone. The test shows the modal on a bare FragmentActivity and drains
 * the main looper so the sheet is actually on screen. It then flattens the dialog's view tree and
 * finds the message and the button by their text.
 */
package com.vk.auth.unavailable

import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.vk.auth.base.EventDelegate
import com.vk.auth.main.initAuthLibForTest
import com.vk.stat.sak.scheme.SchemeStatSak
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UnavailableAccountModalTest {

    /**
     * Lists a view and then all of its descendants, depth first. A view that is not a ViewGroup
     * yields only itself, so the filters below search the whole dialog.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun thePhoneIsHighlightedAndRestoreOpensTheRestoreOfIt() {
        val app = RuntimeEnvironment.getApplication()
        initAuthLibForTest(app)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        UnavailableAccountModal("+79001234567", EventDelegate(SchemeStatSak.EventScreen.OTHER, false)).show(activity)
        // The fragment and its dialog exist only after the queued main-thread work runs. Without
        // this step the lookup below would not find the sheet.
        shadowOf(Looper.getMainLooper()).idle()
        val shown = views((activity.supportFragmentManager.findFragmentByTag("UnavailableAccount") as com.vk.core.ui.bottomsheet.ModalBottomSheet)
            .dialog!!.window!!.decorView)

        val message = shown.filterIsInstance<TextView>().map { it.text }.first { it.contains("+79001234567") } as Spanned
        // single() requires exactly one ForegroundColorSpan, so a second highlight anywhere in the
        // message also fails the test.
        val span = message.getSpans(0, message.length, ForegroundColorSpan::class.java).single()
        assertEquals("+79001234567", message.subSequence(message.getSpanStart(span), message.getSpanEnd(span)).toString())

        shown.filterIsInstance<Button>().first { it.text == "Restore access" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val page = shadowOf(app).nextStartedActivity.data!!
        assertTrue(page.path!!.endsWith("/restore"))
        assertEquals("+79001234567", page.getQueryParameter("login"))
    }
}
