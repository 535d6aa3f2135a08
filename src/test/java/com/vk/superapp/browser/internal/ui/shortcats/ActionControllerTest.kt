/*
 * Exercises the action suggestions that a mini-app page gets after it starts or when it is left,
 * using a local API server for user 42. Before each test the kit is signed in to that server. Many
 * tests then give the server suggestions, discounts or recorded events. openPage shows a browser
 * fragment in a plain AppCompat activity and calls VKWebAppInit on its bridge. Outcomes are read
 * from the last JavaScript evaluated in the WebView, from dialogs and sheets over the page, and
 * from the events the server recorded. Work finishes off the main thread, so helpers pump the main
 * looper until a condition holds or a timeout passes.
 */
package com.vk.superapp.browser.internal.ui.shortcats

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.pm.ShortcutManagerCompat
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.dto.app.WebApiApplication
import com.vk.superapp.api.dto.app.WebImage
import com.vk.superapp.api.dto.app.WebImageSize
import com.vk.superapp.api.standin.MiniAppApiServer
import com.vk.superapp.api.standin.signInToKitApi
import com.vk.superapp.browser.R
import com.vk.superapp.browser.ui.VkBrowserFragment
import com.vk.superapp.browser.ui.discount.PersonalDiscountModalBottomSheet
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class ActionControllerTest {

    private val user = UserId(42L)
    /**
     * The server lives in the test instance, so events recorded in one test never reach another.
     */
    private val server = MiniAppApiServer(user, "+70001112233")
    private lateinit var host: ActivityController<AppCompatActivity>
    private lateinit var page: VkBrowserFragment

    @Before
    fun startKit() {
        signInToKitApi(server, user)
    }

    /** The page of [app], shown and ready (it called VKWebAppInit). */
    private fun openPage(app: WebApiApplication) {
        host = Robolectric.buildActivity(AppCompatActivity::class.java)
        // AppCompat dialogs over the page need an AppCompat theme. It must be set before setup
        // creates the activity's views.
        host.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        host.setup()
        // The URL includes the app id, so each app loads its own page path, for example
        // /app7/index.html for app 7.
        page = VkBrowserFragment.newInstance(app, "https://localhost/app${app.id}/index.html", "home")
        // commitNow attaches the fragment at once, so its bridge exists before VKWebAppInit is
        // called.
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        page.bridge!!.VKWebAppInit(null)
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Never fails by itself; when the timeout passes, the caller's next assertion reports the
     * failure.
     */
    private fun await(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(10)
        }
    }

    private fun lastEvent(): JSONObject {
        idle()
        val js = shadowOf(page.bridge!!.webView).lastEvaluatedJavascript
        // The evaluated script wraps the event as "...{detail: <json>}));". Cutting after the
        // first "{detail: " and before the last "}));" leaves only the JSON with type and data.
        // For example "x({detail: {"type":"A"}}));" gives {"type":"A"}.
        return JSONObject(js.substringAfter("{detail: ").substringBeforeLast("}));"))
    }

    /** The dialog over the page, once the suggestion that it shows has come. */
    private fun dialog(): AlertDialog {
        // The safe call covers the time before any dialog has been shown.
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun answerDialog(button: Int) {
        dialog().getButton(button).performClick()
        idle()
    }

    /** The event that the page gets next. */
    private fun awaitEvent(): JSONObject {
        val webView = page.bridge!!.webView
        // An event counts as new only when the last script differs from the one seen before the
        // wait.
        val before = shadowOf(webView).lastEvaluatedJavascript
        await { shadowOf(webView).lastEvaluatedJavascript != before }
        return lastEvent()
    }

    private fun discountSheet(): PersonalDiscountModalBottomSheet {
        // The sheet is added to the page's parent fragment manager under "personal_discount".
        await { page.parentFragmentManager.findFragmentByTag("personal_discount") != null }
        return page.parentFragmentManager.findFragmentByTag("personal_discount") as PersonalDiscountModalBottomSheet
    }

    @Test
    fun recommendSuggestionAtStartRecordsTheRecommendation() {
        openPage(WebApiApplication(7L, "Game"))
        // Clicks without idling first, because awaitEvent pumps the looper itself.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val event = awaitEvent()
        assertEquals("VKWebAppRecommendResult", event.getString("type"))
        assertTrue(event.getJSONObject("data").getBoolean("result"))
        // The server receives the event asynchronously, so the test waits for it before asserting.
        await { Triple(7L, "on_start", "recommend") in server.suggestionEvents }
        assertTrue(Triple(7L, "on_start", "recommend") in server.suggestionEvents)
        // Once recommended, the app is suggested its shortcut.
        assertEquals("add_to_main_screen", server.call("apps.getActionSuggestion", mapOf("app_id" to "7", "access_token" to "t")).let { (it as JSONObject).getString("action") })
    }

    @Test
    fun refusedRecommendationReachesThePageAsDenied() {
        openPage(WebApiApplication(7L, "Game"))
        answerDialog(DialogInterface.BUTTON_NEGATIVE)

        val event = lastEvent()
        assertEquals("VKWebAppRecommendFailed", event.getString("type"))
        assertEquals(4, event.getJSONObject("data").getJSONObject("error_data").getInt("error_code"))
    }

    @Test
    fun recommendationThatTheApiRefusesReachesThePageAsAnError() {
        openPage(WebApiApplication(7L, "Game"))
        val dialog = dialog()
        // The token is revoked after the start suggestion has shown its dialog, so only the
        // recommend call that follows the click fails at the API.
        server.revoke("token")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertEquals("VKWebAppRecommendFailed", awaitEvent().getString("type"))
    }

    @Test
    fun addToHomeScreenFromThePagePinsTheShortcut() {
        val icon = File.createTempFile("icon", ".png").apply { writeBytes(Base64.getDecoder().decode(PNG)) }
        // Records for app 8 that it was already recommended and already added to the main screen
        // before its page opens.
        server.call("apps.sendActionSuggestionEvent", mapOf("app_id" to "8", "event" to "on_start", "action" to "recommend", "access_token" to "t"))
        server.call("apps.sendActionSuggestionEvent", mapOf("app_id" to "8", "event" to "on_start", "action" to "add_to_main_screen", "access_token" to "t"))
        // The icon is the local PNG file, given as a file URI with size 1 by 1.
        openPage(WebApiApplication(8L, "Game", WebImage(listOf(WebImageSize(icon.toURI().toString(), 1, 1)))))

        page.bridge!!.VKWebAppAddToHomeScreen("""{"request_id": "r1"}""")
        answerDialog(DialogInterface.BUTTON_POSITIVE)
        // Waits until the pinned shortcuts that ShortcutManagerCompat reports are no longer empty.
        await { ShortcutManagerCompat.getShortcuts(host.get(), ShortcutManagerCompat.FLAG_MATCH_PINNED).isNotEmpty() }
        // The launcher's prompt over, the page resumes and hears the outcome.
        host.pause().resume()

        val event = lastEvent()
        assertEquals("VKWebAppAddToHomeScreenResult", event.getString("type"))
        assertTrue(event.getJSONObject("data").getBoolean("result"))
        assertEquals("r1", event.getJSONObject("data").getString("request_id"))
        assertTrue(ShortcutHelper.hasShortcut(host.get(), 8L))
    }

    @Test
    fun dismissedShortcutDialogReachesThePageAsAnError() {
        openPage(WebApiApplication(9L, "Game"))
        answerDialog(DialogInterface.BUTTON_NEGATIVE) // the recommendation at start
        page.bridge!!.VKWebAppAddToHomeScreen(null)
        idle()
        // Cancelling closes the dialog without any button, and the page hears a failure.
        dialog().cancel()
        idle()

        assertEquals("VKWebAppAddToHomeScreenFailed", lastEvent().getString("type"))
    }

    @Test
    fun confirmedShortcutWithoutAnIconReachesThePageAsAnError() {
        openPage(WebApiApplication(9L, "Game"))
        answerDialog(DialogInterface.BUTTON_NEGATIVE) // the recommendation at start
        page.bridge!!.VKWebAppAddToHomeScreen(null)
        answerDialog(DialogInterface.BUTTON_POSITIVE)

        // lastEvent pumps the looper on each check, so this waits until the failure for app 9,
        // which has no icon, arrives.
        await { lastEvent().optString("type") == "VKWebAppAddToHomeScreenFailed" }
        assertEquals("VKWebAppAddToHomeScreenFailed", lastEvent().getString("type"))
    }

    @Test
    fun suggestionForTheCloseShowsOnceWhenThePageIsLeft() {
        // A zero delay makes the close suggestion due as soon as the page opens.
        server.showOnCloseAfter = 0L
        openPage(WebApiApplication(12L, "Game"))
        // Waits a fixed half second, because nothing observable marks the suggestion's arrival.
        await(500) { false } // the suggestion comes

        // The first back press shows the suggestion instead of leaving, and declining it keeps the
        // page open.
        host.get().onBackPressedDispatcher.onBackPressed()
        answerDialog(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(!host.get().isFinishing)
        await { Triple(12L, "on_close", "recommend") in server.suggestionEvents }

        host.get().onBackPressedDispatcher.onBackPressed()
        assertTrue("shown once, the suggestion lets the page close", host.get().isFinishing)
    }

    @Test
    fun notificationSuggestionShowsASnackbarThatGoesWithThePage() {
        server.suggest(13L, "recommendation_from_notification", "Your friends play it")
        openPage(WebApiApplication(13L, "Game"))
        // The snackbar's text view joins the activity's view tree only once the suggestion has
        // arrived, so the lookup is null until then.
        await { host.get().findViewById<TextView>(R.id.vk_action_suggestion_text) != null }
        assertEquals("Your friends play it", host.get().findViewById<TextView>(R.id.vk_action_suggestion_text).text.toString())

        host.pause()
        // Pausing the host removes the snackbar together with the page.
        assertEquals(null, host.get().findViewById<TextView>(R.id.vk_action_suggestion_text))
    }

    @Test
    fun notificationsAreAllowedOnlyWhenTheDeviceBlocksThem() {
        val app = WebApiApplication(14L, "Game")
        server.suggest(14L, "notifications_auto_permission", null)
        openPage(app)
        await(500) { false }
        // Notifications are still enabled at this point, so no event for this action is recorded.
        assertTrue("notifications on: nothing to allow", Triple(14L, "on_start", "notifications_auto_permission") !in server.suggestionEvents)

        // Disables the app's notifications on the shadow NotificationManager before the second
        // page opens.
        shadowOf(host.get().getSystemService(android.app.NotificationManager::class.java)).setNotificationsEnabled(false)
        val blocked = WebApiApplication(15L, "Game")
        server.suggest(15L, "notifications_auto_permission", null)
        openPage(blocked)
        await { Triple(15L, "on_start", "notifications_auto_permission") in server.suggestionEvents }
        // The flag is set on the app object passed to the blocked page. The first app's object
        // keeps it false.
        assertTrue(blocked.isNotificationsAllowed)
        assertTrue(!app.isNotificationsAllowed)
    }

    @Test
    fun personalDiscountSuggestionOpensTheSheetThatFillsTheBalance() {
        // Sets a 30 percent discount with a time one hour ahead, in Unix seconds (current
        // milliseconds / 1000 + 3600).
        server.setDiscount(10L, 30, (System.currentTimeMillis() / 1000).toInt() + 3600)
        openPage(WebApiApplication(10L, "Game"))

        val sheet = discountSheet()
        val dialog = sheet.requireDialog()
        // The sheet fills in its content asynchronously; the title turns visible once the discount
        // has loaded.
        await { dialog.findViewById<View>(R.id.personal_discount_title_view).visibility == View.VISIBLE }
        assertEquals("30% off in App 10", dialog.findViewById<TextView>(R.id.personal_discount_banner_view).text.toString())

        dialog.findViewById<View>(R.id.personal_discount_positive_view).performClick()
        idle()

        // The positive action starts an activity whose URI ends with the balance-filling path for
        // user 42.
        val opened = shadowOf(host.get()).nextStartedActivity.data.toString()
        assertTrue(opened, opened.endsWith("/pay?action=fill_balance&user_id=42"))
        // The sheet counts as closed either when it has been removed or when its dialog has been
        // hidden.
        assertTrue(!sheet.isAdded || !dialog.isShowing)
    }

    @Test
    fun discountSheetWithoutDiscountShowsTheErrorAndRetry() {
        // With a zero discount the sheet shows its error with a retry action and hides the
        // positive action.
        server.setDiscount(11L, 0)
        openPage(WebApiApplication(11L, "Game"))

        val dialog = discountSheet().requireDialog()
        await { dialog.findViewById<View>(R.id.personal_discount_error_action).visibility == View.VISIBLE }
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.personal_discount_positive_view).visibility)
    }

    private companion object {
        /** A 1x1 PNG. */
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="
    }
}
