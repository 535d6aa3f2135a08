/*
 * Handles a web app's request to keep the device screen awake for a given number of seconds.
 * execute checks the JSON "time" field and the caller's app id. keepScreenOn then sets the flag on
 * the fragment's activity, reports success at once, and starts a main-thread timer. The flag is
 * cleared when the timer completes, fails or is disposed. The timer is stored in the shared
 * disposables, so clearing them ends the wake state early.
 */
package com.vk.superapp.browser.internal.commands

import androidx.fragment.app.Fragment
import com.vk.core.util.Screen
import com.vk.superapp.browser.internal.bridges.JsApiMethodType
import com.vk.superapp.core.errors.VkAppsErrors
import com.vk.superapp.core.utils.WebLogger
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import kotlin.math.min

internal class VkUiKeepScreenOnCommand(private val fragment: Fragment) : BaseCommand() {

    companion object {
        // Only these apps are allowed to keep the screen on
        private val ALLOWED_APP_IDS = listOf(7573939L, 7475344L, 7405838L, 7388073L, 7942588L, 7914181L)
    }

    override fun execute(data: String?) {
        val params = data ?: return
        try {
            // getInt throws on a missing or non-numeric "time", which ends in the catch below as
            // INVALID_PARAMS.
            val time = JSONObject(params).getInt("time")
            // The access check runs before the range check, so an unlisted app with a bad time
            // still gets ACCESS_DENIED. A null bridge or appInfo gives a null id, which is never
            // in the list.
            if (bridge?.appInfo?.appId !in ALLOWED_APP_IDS) {
                bridge?.sendEventFailed(JsApiMethodType.KEEP_SCREEN_ON, VkAppsErrors.Client.ACCESS_DENIED)
                return
            }
            // The range includes both ends, so 0 and 1800 pass and 1801 fails.
            if (time !in 0..1800) {
                bridge?.sendEventFailed(JsApiMethodType.KEEP_SCREEN_ON, VkAppsErrors.Client.INVALID_PARAMS)
                return
            }
            keepScreenOn(time)
        } catch (ex: Exception) {
            bridge?.sendEventFailed(JsApiMethodType.KEEP_SCREEN_ON, VkAppsErrors.Client.INVALID_PARAMS)
            WebLogger.logThrowable(ex)
        }
    }

    private fun keepScreenOn(time: Int) {
        fragment.activity?.let { Screen.setKeepScreenOn(it, true) }
        bridge?.sendEventSuccess(JsApiMethodType.KEEP_SCREEN_ON, JSONObject().put("result", true))
        val timer = Completable.timer(min(time, 1800).toLong(), TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnDispose { onTimeoutReleaseScreen() }
            .subscribe({ onDisposeReleaseScreen() }) {
                fragment.activity?.let { activity -> Screen.setKeepScreenOn(activity, false) }
                bridge?.sendError(JsApiMethodType.KEEP_SCREEN_ON, it)
                WebLogger.logThrowable(it)
            }
        disposables?.add(timer)
    }

    private fun onTimeoutReleaseScreen() {
        fragment.activity?.let { Screen.setKeepScreenOn(it, false) }
    }

    private fun onDisposeReleaseScreen() {
        fragment.activity?.let { Screen.setKeepScreenOn(it, false) }
    }
}
