/*
 * Checks where each button of the already-bound sheet leads. The sheet is shown on a bare
 * FragmentActivity with an AuthRouterImpl, and its buttons are found by label in the dialog's view
 * tree. The activity Robolectric records as started next tells which page or sign-in screen
 * opened, and a counter shows whether the stat event fired.
 */
package com.vk.auth.oauth.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.vk.auth.common.R
import com.vk.auth.enterphone.EnterPhoneFragment
import com.vk.auth.main.AuthRouterImpl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlreadyBoundModalTest {

    /**
     * Collects every Button under view depth-first, in child order; leaf views that are not
     * buttons add nothing.
     */
    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Shows the sheet, presses [label]; gives the page (or sign-in screen) opened and how often the stat event was sent. */
    private fun press(label: String): Pair<String, Int> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var actions = 0
        // The StatEvents object counts onAction calls, so the test can tell which button is
        // tracked.
        AlreadyBoundModal(AuthRouterImpl(activity), "AlreadyBound", R.string.vk_auth_unavailable_account_title,
            statEvents = object : AlreadyBoundModal.StatEvents { override fun onAction() { actions++ } }).show(activity)
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("AlreadyBound") as com.vk.core.ui.bottomsheet.ModalBottomSheet
        buttons(sheet.dialog!!.window!!.decorView).first { it.text == label }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(activity).nextStartedActivity
        // A web page is identified by its data path and a sign-in screen by the "screen" extra;
        // the !! fails if the started intent has neither.
        return (opened.data?.path ?: opened.getStringExtra("screen")!!) to actions
    }

    @Test
    fun anotherPhoneIsTrackedAndOpensThePhoneEntry() {
        assertEquals(EnterPhoneFragment::class.java.name to 1, press("Use another number"))
    }

    @Test
    fun loginStartsTheSignUpUntracked() {
        assertEquals("/join" to 0, press("Sign in or sign up"))
    }
}
