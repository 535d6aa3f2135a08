/*
 * Drives a mini-app page's action menu through its JavaScript bridge. A signed-in page for app 7
 * gives the bridge, and a VKWebAppShowActionMenu call opens the menu as the latest dialog. The
 * page gets a result event once the main looper has run. Rows are read by finding the menu's
 * RecyclerView in the dialog window and laying it out so that its children exist. The tests check
 * that disabled actions are left out and that a chosen action reaches the apps API.
 */
package com.vk.superapp.browser.internal.ui.menu.action

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.superapp.api.standin.SignedInPage
import com.vk.superapp.api.standin.awaitFirst
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.browser.BrowserIds
import com.vk.superapp.browser.internal.bridges.js.JsVkBrowserBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ActionMenuSheetTest {

    private lateinit var bridge: JsVkBrowserBridge

    @Before
    fun openPage() {
        bridge = SignedInPage(7L).bridge
    }

    /** The menu that the page's request opened, once it was answered. */
    private fun shownMenu(): ActionMenuSheet {
        // Runs queued main-thread work, so the request is answered and the dialog shown before the
        // result script is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(bridge.webView).lastEvaluatedJavascript.contains("VKWebAppShowActionMenuResult"))
        return ShadowDialog.getLatestDialog() as ActionMenuSheet
    }

    /** The titles of the menu's action rows. */
    private fun ActionMenuSheet.rows(): List<TextView> {
        val list = findRecycler(window!!.decorView)!!
        // A RecyclerView creates its child views only during layout. Measuring it and laying it
        // out at a fixed 1000 by 2000 makes its rows exist so they can be read. mapNotNull drops
        // any child that has no title view.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById(BrowserIds.title) }
    }

    /**
     * Searches the view tree depth first and returns the first RecyclerView it meets, or null when
     * the tree holds none.
     */
    private fun findRecycler(view: android.view.View): RecyclerView? = when (view) {
        is RecyclerView -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findRecycler(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun theMenuLeavesOutDisabledActionsAndDoesTheChosenOne() {
        bridge.VKWebAppShowActionMenu("""{"disabled_actions": ["allow_badges"]}""")
        val rows = shownMenu().rows()
        // With nothing disabled there are three actions, as the last test shows. Leaving out
        // allow_badges leaves these two, in this order.
        assertEquals(listOf("Turn notifications off", "Add to my apps"), rows.map { it.text.toString() })

        (rows[1].parent as android.view.View).performClick()
        // Waits up to ten seconds, pumping the main looper, for the chosen action to finish and
        // close the menu. The loop also ends at the deadline without failing.
        val deadline = System.currentTimeMillis() + 10_000
        while (ShadowDialog.getLatestDialog().isShowing && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // The app is in the user's apps already: adding it again changes nothing.
        assertFalse(SuperappBridges.superappApi.app.addToMenu(7L).awaitFirst())
    }

    @Test
    fun aRequestWithoutParamsShowsEveryAction() {
        // A null parameter disables no action.
        bridge.VKWebAppShowActionMenu(null)
        assertEquals(3, shownMenu().rows().size)
    }
}
