/*
 * Opens VkBrowserFragment for app 77 in an AppCompat activity and calls its JavaScript bridge. It
 * then answers the AlertDialog the router shows and reads the event sent back to the page. A
 * positive answer lets the join and the phone number request succeed, with the number coming from
 * MiniAppApiServer. A negative answer makes leave-group fail with error code 7 and makes the phone
 * request fail.
 */
package com.vk.superapp.browser.ui.router

import android.content.DialogInterface
import android.os.Looper
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.dto.app.WebApiApplication
import com.vk.superapp.api.standin.MiniAppApiServer
import com.vk.superapp.api.standin.signInToKitApi
import com.vk.superapp.browser.ui.VkBrowserFragment
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DefaultSuperappRouterTest {

    private val user = UserId(42L)
    private lateinit var page: VkBrowserFragment

    @Before
    fun openShortcut() {
        // IO work runs on the trampoline scheduler, so server calls finish on the calling thread
        // before the looper is drained; reset() restores the default after each test.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val server = MiniAppApiServer(user, "+70001112233")
        signInToKitApi(server, user)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup() creates the views, because AppCompat widgets and
        // AlertDialog require an AppCompat theme.
        host.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        val activity = host.setup().get()
        page = VkBrowserFragment.newInstance(WebApiApplication(77L, "App 77"), "https://localhost/app77/index.html", "home")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
    }

    @After
    fun reset() = RxJavaPlugins.reset()

    /**
     * Runs the looper so the dialog exists, then presses the given DialogInterface button on the
     * latest dialog.
     */
    private fun answer(button: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
    }

    private fun lastEvent(): JSONObject {
        shadowOf(Looper.getMainLooper()).idle()
        // The fragment's root view is taken to be the WebView itself, so this cast fails if the
        // layout ever wraps it.
        val js = shadowOf(page.view as WebView).lastEvaluatedJavascript
        return JSONObject(js.substringAfter("{detail: ").substringBeforeLast("}));"))
    }

    @Test
    fun joinGroupDialogJoinsOnConfirm() {
        page.bridge!!.VKWebAppJoinGroup("""{"group_id": 5}""")
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals("VKWebAppJoinGroupResult", lastEvent().getString("type"))

        page.bridge!!.VKWebAppLeaveGroup("""{"group_id": 5}""")
        answer(DialogInterface.BUTTON_NEGATIVE)
        val refused = lastEvent()
        assertEquals("VKWebAppLeaveGroupFailed", refused.getString("type"))
        assertEquals(7, refused.getJSONObject("data").getJSONObject("error_data").getInt("error_code"))
    }

    @Test
    fun phoneNumberIsGivenOnlyWhenTheUserAllows() {
        page.bridge!!.VKWebAppGetPhoneNumber("""{"request_id": "3"}""")
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("VKWebAppGetPhoneNumberFailed", lastEvent().getString("type"))

        page.bridge!!.VKWebAppGetPhoneNumber("""{"request_id": "4"}""")
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals("+70001112233", lastEvent().getJSONObject("data").getString("phone_number"))
    }
}
