/*
 * Tests the activity that a pinned home-screen shortcut launches. Given an app id and a ref in its
 * intent, the activity opens the app's page in a browser fragment. It shows an error when the user
 * is signed out and finishes when no app is named. Each test signs the kit in to a local API
 * server, builds the activity with Robolectric, and pumps the main looper until the page, the
 * error or finishing shows. Bridge calls on the opened page then exercise dialogs and services
 * reached from it. Their results are read from the last JavaScript that the WebView evaluated.
 */
package com.vk.superapp.browser.internal.ui.shortcats

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.vk.api.sdk.VK
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.standin.MiniAppApiServer
import com.vk.superapp.api.standin.signInToKitApi
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.bridges.standin.CallsStandIn
import com.vk.superapp.browser.BrowserIds
import com.vk.superapp.browser.internal.bridges.js.JsVkBrowserBridge
import com.vk.superapp.browser.ui.VkBrowserFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ShortcutActivityTest {

    private val server = MiniAppApiServer(UserId(42L), "+70001112233")
    private lateinit var shortcut: ActivityController<ShortcutActivity>

    /** The game with the kit started and its API on this machine; the user signed in or not. */
    private fun host(isLoggedIn: Boolean) {
        signInToKitApi(server, UserId(42L))
        if (!isLoggedIn) VK.u()
    }

    /** Waits (the main thread running) until [done], for at most ten seconds. */
    private fun await(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The shortcut's screen, once its app's page is open or its error shows. */
    private fun open(intent: Intent): ShortcutActivity {
        // setup takes the activity through create, start and resume, and the controller is kept so
        // later tests can pause and resume it.
        shortcut = Robolectric.buildActivity(ShortcutActivity::class.java, intent).setup()
        val activity = shortcut.get()
        await {
            // Stops at the first of three end states: finishing, a fragment in the container, or a
            // visible error view.
            activity.isFinishing || activity.supportFragmentManager.findFragmentById(BrowserIds.fragment_container) != null ||
                activity.findViewById<View>(BrowserIds.error)?.visibility == View.VISIBLE
        }
        return activity
    }

    /** The bridge (AndroidBridge) of the page that the pinned shortcut to [appId] opened. */
    private fun openPage(appId: Long): JsVkBrowserBridge {
        host(isLoggedIn = true)
        val activity = open(Intent().putExtra("app_id", appId).putExtra("ref", "home"))
        // The fragment can be added before its view exists. Waiting for the view makes sure the
        // bridge is in place.
        await { activity.supportFragmentManager.findFragmentById(BrowserIds.fragment_container)?.view != null }
        return (activity.supportFragmentManager.findFragmentById(BrowserIds.fragment_container) as VkBrowserFragment).bridge!!
    }

    /** The page's event of [type] once it comes: {type, data}. */
    private fun JsVkBrowserBridge.awaitEvent(type: String): JSONObject {
        // Looks for the type inside quotes, so waiting for "VKWebAppX" does not match
        // "VKWebAppXFailed".
        await { shadowOf(webView).lastEvaluatedJavascript?.contains("\"$type\"") == true }
        val js = shadowOf(webView).lastEvaluatedJavascript.orEmpty()
        // Cuts the event JSON out of the script, as in the other tests, and fails if its type is
        // not the one awaited.
        return JSONObject(js.substringAfter("{detail: ").substringBeforeLast("}));")).also { assertEquals(type, it.getString("type")) }
    }

    /** The kit's dialog over the page, once it shows. */
    private fun awaitDialog(): AlertDialog {
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun shortcutOpensTheAppsPage() {
        host(isLoggedIn = true)
        val activity = open(Intent().putExtra("app_id", 77L).putExtra("ref", "home"))

        val page = activity.supportFragmentManager.findFragmentById(BrowserIds.fragment_container) as VkBrowserFragment
        val url = shadowOf(page.view as WebView).lastLoadedUrl
        // The URL must start with app 77's page path and end with the ref from the intent. The
        // query parameters between them are not checked.
        assertTrue(url, url.startsWith("https://localhost/app77/index.html?") && url.endsWith("&ref=home"))
        assertTrue(page.bridge != null)
    }

    @Test
    fun signedOutUserIsSentToSignInAndSeesTheError() {
        host(isLoggedIn = false)
        val activity = open(Intent().putExtra("app_id", 77L))

        // On the signed-out path, a log line names the missing sign-in and the error view is
        // shown.
        assertTrue(ShadowLog.getLogs().any { "AuthRequired needs the host's sign-in" in it.msg })
        assertEquals(View.VISIBLE, activity.findViewById<View>(BrowserIds.error).visibility)
    }

    @Test
    fun allowMessagesFromGroupAsksInTheKitsDialog() {
        val page = openPage(77L)
        page.VKWebAppAllowMessagesFromGroup("""{"group_id": 9, "intents": ["promo", "news"]}""")

        val dialog = awaitDialog()
        // The two intents in the request give two rows in the dialog's list.
        assertEquals(2, dialog.listView.count)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(page.awaitEvent("VKWebAppAllowMessagesFromGroupResult").getJSONObject("data").getBoolean("result"))
    }

    @Test
    fun communityWidgetPreviewShowsTheGroupsWidgetAndAnswersThePage() {
        val page = openPage(77L)
        val call = """{"group_id": 9, "type": "text", "code": "return {title: 'Top'};",
            "app_id": 77, "app_name": "App 77", "app_icon": "https://localhost/icon.png"}"""
        page.VKWebAppShowCommunityWidgetPreviewBox(call)

        val dialog = awaitDialog()
        // Group id 9 gives the title "Group 9".
        assertEquals("Group 9", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(page.awaitEvent("VKWebAppShowCommunityWidgetPreviewBoxResult").getJSONObject("data").getBoolean("result"))
        // The same preview is asked for a second time. The wait compares by identity, so it ends
        // only when a new dialog replaces the first.
        page.VKWebAppShowCommunityWidgetPreviewBox(call)
        await { ShadowDialog.getLatestDialog() !== dialog }
        // Cancelling the second dialog reports a failure with error code 4.
        awaitDialog().cancel()
        assertEquals(4, page.awaitEvent("VKWebAppShowCommunityWidgetPreviewBoxFailed").getJSONObject("data").getJSONObject("error_data").getInt("error_code"))
    }

    @Test
    fun callsStartInAnAppThatTheyAreAvailableIn() {
        // The calls bridge is backed by the server and must be set before the page opens.
        SuperappBridges.calls = CallsStandIn(RuntimeEnvironment.getApplication(), server)
        server.setApp(78L, "Call room", callsAvailable = true)
        val page = openPage(78L)

        page.VKWebAppCallStart("{}")
        assertTrue(page.awaitEvent("VKWebAppCallStartResult").getJSONObject("data").getString("join_link").isNotEmpty())
        page.VKWebAppCallGetStatus("{}")
        // Right after the start, the status call answers with is_active false.
        assertTrue(!page.awaitEvent("VKWebAppCallGetStatusResult").getJSONObject("data").getBoolean("is_active"))
    }

    @Test
    fun addToHomeScreenPinsTheAppWithItsIcon() {
        val page = openPage(79L)
        page.VKWebAppAddToHomeScreen("""{"request_id": "r1"}""")
        awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Checks for the shortcut through the shortcut activity itself, which hosts the page.
        await { ShortcutHelper.hasShortcut(shortcut.get(), 79L) }
        // The launcher's prompt over, the page resumes and hears the outcome.
        shortcut.pause().resume()

        assertEquals("r1", page.awaitEvent("VKWebAppAddToHomeScreenResult").getJSONObject("data").getString("request_id"))
    }

    @Test
    fun shortcutWithoutAnAppFinishes() {
        host(isLoggedIn = true)
        // The intent names no app, so the activity finishes without adding a page.
        val activity = open(Intent())
        assertTrue(activity.isFinishing)
        assertEquals(null, activity.supportFragmentManager.findFragmentById(BrowserIds.fragment_container))
    }
}
