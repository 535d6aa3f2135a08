/*
 * Drives JsVkBrowserBridge methods directly, as a page's JavaScript would call them, and reads
 * each answer from the last JavaScript evaluated on the WebView. Before each test, every kit
 * dialog is answered with its positive choice and the kit is signed in on a MiniAppApiServer. A
 * headless fragment and a BrowserPresenter are then bound to the bridge. lastEvent reads answers
 * that come straight back. awaitEvent waits for answers that need the API server. The tests cover
 * keep-screen-on limits, storage, clipboard, groups, phone signing, message permissions, sensors
 * and taptic styles.
 */
package com.vk.superapp.browser.internal.bridges.js

import android.content.ClipboardManager
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.WindowManager
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.dto.app.AppIntent
import com.vk.superapp.api.dto.group.WebGroup
import com.vk.superapp.api.standin.MiniAppApiServer
import com.vk.superapp.api.standin.TestHost
import com.vk.superapp.api.standin.signInToKitApi
import com.vk.superapp.bridges.SuperappUiBridge
import com.vk.superapp.bridges.SuperappUiRouterBridge
import com.vk.superapp.bridges.dto.AccessDialog
import com.vk.superapp.bridges.dto.AlertDialogData
import com.vk.superapp.bridges.dto.RationaleRequest
import com.vk.superapp.browser.internal.delegates.BrowserPresenter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class JsVkBrowserBridgeTest {

    /** The user's answers to the dialogs: each accepts. */
    private object Accepting : SuperappUiBridge, SuperappUiRouterBridge {
        /**
         * The positive button's action runs at once, as if the user tapped it.
         */
        override fun showAlert(data: AlertDialogData) = data.positive!!.second()
        override fun openCommunityWidgetPreviewBox(request: RationaleRequest, requestCode: Int) = Unit
        override fun showAllowMessagesFromGroupDialog(
            group: WebGroup, intents: Map<AppIntent, Boolean>, onAllow: (List<AppIntent>) -> Unit, onDeny: () -> Unit
        ) = onAllow(intents.keys.toList())
        override fun showAccessDialog(dialog: AccessDialog) = dialog.positive!!.second.onAction()
        override fun showDialog(request: SuperappUiRouterBridge.DialogRequest, callback: SuperappUiRouterBridge.DialogCallback) =
            callback.onConfirm()
        /**
         * Returning false shows no images.
         */
        override fun showImages(index: Int, images: List<com.vk.superapp.api.dto.app.WebImage>) = false
    }

    private val user = UserId(42L)
    private lateinit var activity: FragmentActivity
    private lateinit var webView: WebView
    private lateinit var bridge: JsVkBrowserBridge

    @Before
    fun openPage() {
        // The kit's router and UI reach TestHost at each call, so this takes effect even if an
        // earlier test already started the kit.
        TestHost.router = Accepting
        TestHost.ui = Accepting
        signInToKitApi(MiniAppApiServer(user, "+70001112233"), user)
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Fragment()
        // The fragment is added without a view, and commitNow attaches it before the presenter
        // uses it.
        activity.supportFragmentManager.beginTransaction().add(fragment, "page").commitNow()
        webView = WebView(activity)
        // Answers reach the page as JavaScript evaluated on this WebView, which is where lastEvent
        // reads them.
        bridge = JsVkBrowserBridge().also { it.webView = webView }
        // The presenter is built for KEEP_SCREEN_ON_APP and this bridge, and the test keeps no
        // reference to it.
        BrowserPresenter(KEEP_SCREEN_ON_APP, fragment, "game", bridge)
    }

    /** The page's last event: {type, data}. */
    private fun lastEvent(): JSONObject {
        // Idling first runs any answer posted to the main looper. The JSON between "{detail: " and
        // the final "}));" is the event: for example, "...({detail: {"type":"T","data":{}}}));"
        // yields {"type":"T","data":{}}.
        shadowOf(Looper.getMainLooper()).idle()
        val js = shadowOf(webView).lastEvaluatedJavascript
        return JSONObject(js.substringAfter("{detail: ").substringBeforeLast("}));"))
    }

    @Test
    fun keepScreenOnHoldsTheScreenAndRefusesABadTime() {
        // A time of 30 is accepted and sets FLAG_KEEP_SCREEN_ON on the activity window. A time of
        // 1801 fails with error code 5.
        bridge.VKWebAppKeepScreenOn("""{"time": 30}""")
        assertEquals("VKWebAppKeepScreenOnResult", lastEvent().getString("type"))
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)

        bridge.VKWebAppKeepScreenOn("""{"time": 1801}""")
        val failed = lastEvent()
        assertEquals("VKWebAppKeepScreenOnFailed", failed.getString("type"))
        assertEquals(5, failed.getJSONObject("data").getJSONObject("error_data").getInt("error_code"))
    }

    /** The page's event of [type], once the API server has answered. */
    private fun awaitEvent(type: String): JSONObject {
        val deadline = System.currentTimeMillis() + 10_000
        // The loop waits up to 10 s, until the last evaluated script contains the quoted event
        // type.
        while (shadowOf(webView).lastEvaluatedJavascript?.contains("\"$type\"") != true && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return lastEvent().also { assertEquals(type, it.getString("type")) }
    }

    @Test
    fun storageKeepsValuesPerAppOnTheApiServer() {
        bridge.VKWebAppStorageSet("""{"key": "level", "value": "7", "request_id": "r1"}""")
        assertEquals("r1", awaitEvent("VKWebAppStorageSetResult").getJSONObject("data").getString("request_id"))

        bridge.VKWebAppStorageGet("""{"keys": ["level", "coins"]}""")
        val keys = awaitEvent("VKWebAppStorageGetResult").getJSONObject("data").getJSONArray("keys")
        assertEquals("7", keys.getJSONObject(0).getString("value"))
        // A key that was never set comes back with an empty string value.
        assertEquals("", keys.getJSONObject(1).getString("value"))

        bridge.VKWebAppStorageGetKeys("""{"count": 10}""")
        // Only "level" has been stored, so it is the first key listed.
        assertEquals("level", awaitEvent("VKWebAppStorageGetKeysResult").getJSONObject("data").getJSONArray("keys").getString(0))
    }

    @Test
    fun copyTextPutsTheTextOnTheClipboard() {
        bridge.VKWebAppCopyText("""{"text": "promo-123"}""")
        assertEquals("VKWebAppCopyTextResult", lastEvent().getString("type"))
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("promo-123", clipboard.primaryClip!!.getItemAt(0).text)

        // A request without text fails.
        bridge.VKWebAppCopyText("{}")
        assertEquals("VKWebAppCopyTextFailed", lastEvent().getString("type"))
    }

    @Test
    fun joinAndLeaveGroupAskTheUserAndChangeMembership() {
        bridge.VKWebAppJoinGroup("""{"group_id": 5}""")
        awaitEvent("VKWebAppJoinGroupResult")

        bridge.VKWebAppLeaveGroup("""{"group_id": 5}""")
        awaitEvent("VKWebAppLeaveGroupResult")

        // A negative group id fails.
        bridge.VKWebAppJoinGroup("""{"group_id": -5}""")
        awaitEvent("VKWebAppJoinGroupFailed")
    }

    @Test
    fun phoneNumberIsSignedForTheRequest() {
        bridge.VKWebAppGetPhoneNumber("""{"request_id": "17"}""")
        val data = awaitEvent("VKWebAppGetPhoneNumberResult").getJSONObject("data")
        assertEquals("+70001112233", data.getString("phone_number"))
        // The phone number comes from the server, along with a sign 64 characters long.
        assertEquals(64, data.getString("sign").length)
    }

    @Test
    fun allowMessagesFromGroupSubscribesOrRefusesABadRequest() {
        bridge.VKWebAppAllowMessagesFromGroup("""{"group_id": 9, "intents": ["promo"], "request_id": "a"}""")
        val allowed = awaitEvent("VKWebAppAllowMessagesFromGroupResult")
        assertTrue(allowed.getJSONObject("data").getBoolean("result"))

        // A group_id that is not a number fails with error type client_error.
        bridge.VKWebAppAllowMessagesFromGroup("""{"group_id": "x"}""")
        val failed = lastEvent()
        assertEquals("VKWebAppAllowMessagesFromGroupFailed", failed.getString("type"))
        assertEquals("client_error", failed.getJSONObject("data").getString("error_type"))
    }

    @Test
    fun accelerometerSendsReadingsUntilStopped() {
        val sensors = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensors).addSensor(accelerometer)

        bridge.VKWebAppAccelerometerStart("""{"refresh_rate": 5}""")
        // A refresh rate of 5 is refused. The gyroscope fails with code 6, since only an
        // accelerometer was added.
        assertEquals("VKWebAppAccelerometerStartFailed", lastEvent().getString("type"))
        bridge.VKWebAppGyroscopeStart(null)
        assertEquals(6, lastEvent().getJSONObject("data").getJSONObject("error_data").getInt("error_code"))

        bridge.VKWebAppAccelerometerStart("""{"refresh_rate": 100}""")
        assertEquals("VKWebAppAccelerometerStartResult", lastEvent().getString("type"))
        // A reading sent to the registered listeners comes back as an Accelerometer Changed event,
        // with x equal to 1.5.
        shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(1.5f, 0f, 9.8f)).setTimestamp(1L).build()
        )
        val changed = lastEvent()
        assertEquals("VKWebAppAccelerometerChanged", changed.getString("type"))
        assertEquals(1.5, changed.getJSONObject("data").getDouble("x"), 0.001)

        bridge.VKWebAppAccelerometerStop("{}")
        assertEquals("VKWebAppAccelerometerStopResult", lastEvent().getString("type"))
        // Stopping leaves no sensor listener registered.
        assertTrue(shadowOf(sensors).listeners.isEmpty())
    }

    @Test
    fun tapticImpactVibratesForAKnownStyleOnly() {
        bridge.VKWebAppTapticImpactOccurred("""{"style": "medium"}""")
        assertEquals("VKWebAppTapticImpactOccurredResult", lastEvent().getString("type"))

        // The unknown style "loud" fails, while "medium" succeeds.
        bridge.VKWebAppTapticImpactOccurred("""{"style": "loud"}""")
        assertEquals("VKWebAppTapticImpactOccurredFailed", lastEvent().getString("type"))
    }

    private companion object {
        /**
         * The app id that the presenter is built with for every test.
         */
        const val KEEP_SCREEN_ON_APP = 7573939L
    }
}
