/*
 * Streams readings from one device sensor to the web bridge as events, with start and stop driven
 * by bridge method calls. Each companion factory fixes which methods, event, support check, sensor
 * stream and JSON shape an instance uses. A start call checks support and the optional
 * refresh_rate, then subscribes and replies with success. Readings arrive on the main thread and
 * are sent as events until stop or dispose clears the one held subscription. All public calls hop
 * to the main thread, so the subscription field is only touched there.
 */
package com.vk.superapp.browser.internal.bridges.js.features

import android.content.Context
import com.vk.core.extensions.optIntOrNull
import com.vk.core.sensor.extensions.SensorEvent
import com.vk.core.sensor.extensions.hasAccelerometer
import com.vk.core.sensor.extensions.hasGyroscope
import com.vk.core.sensor.extensions.hasDeviceMotion
import com.vk.core.sensor.extensions.observeAccelerometer
import com.vk.core.sensor.extensions.observeGyroscope
import com.vk.core.sensor.extensions.observeDeviceMotion
import com.vk.superapp.browser.internal.bridges.JsApiEvent
import com.vk.superapp.browser.internal.bridges.JsApiMethodType
import com.vk.superapp.browser.internal.bridges.BridgeUtils
import com.vk.superapp.browser.internal.bridges.js.JsVkBrowserCoreBridge
import com.vk.superapp.core.errors.VkAppsErrors
import com.vk.superapp.core.utils.ThreadUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers as UiSchedulers
import io.reactivex.rxjava3.core.Flowable as DataStream
import io.reactivex.rxjava3.disposables.Disposable
import org.json.JSONObject

/**
 * Provides incoming bridge events with sensor data.
 */
internal class JsSensorDelegate<D : Any> private constructor(
    private val bridge: JsVkBrowserCoreBridge,
    private val startMethod: JsApiMethodType,
    private val stopMethod: JsApiMethodType,
    private val event: JsApiEvent,
    private val isSupported: (Context) -> Boolean,
    private val sensorFactory: (context: Context, refreshRate: Int) -> DataStream<D>,
    private val jsonMapper: (D) -> JSONObject
) {

    /**
     * The single live sensor subscription, or null when no updates are running.
     */
    private var disposable: Disposable? = null

    /**
     * Unlike stop, this tears down silently and sends no reply to the bridge.
     */
    fun dispose() {
        ThreadUtils.runOnMainThread {
            stopUpdates()
        }
    }

    /**
     * Any exception here, such as a missing context, malformed params JSON or a failing sensor
     * factory, goes to handleError instead of a success reply.
     */
    fun start(params: String?) {
        ThreadUtils.runOnMainThread {
            runCatching {
                val context = checkNotNull(bridge.getContext()) { "The bridge has no context" }
                if (!isSupported(context)) {
                    bridge.sendError(startMethod, VkAppsErrors.Client.UNSUPPORTED_PLATFORM)
                    return@runOnMainThread
                }

                // Null params or a missing key leave refreshRate null, which selects the default
                // below.
                val refreshRate = params?.let { JSONObject(it).optIntOrNull("refresh_rate") }
                // Only an explicit value is range-checked, so 20 and 1000 pass while 19 or 1001
                // get INVALID_PARAMS.
                if (refreshRate != null && !isValidRefreshRate(refreshRate)) {
                    bridge.sendError(startMethod, VkAppsErrors.Client.INVALID_PARAMS)
                    return@runOnMainThread
                }

                subscribeToSensor(context, refreshRate ?: BASE_REFRESH_RATE)
                // Sent only after subscribing succeeded, because a throwing factory skips straight
                // to onFailure.
                bridge.sendSuccess(startMethod, BridgeUtils.successResult())
            }.onFailure {
                bridge.handleError(startMethod, it)
            }
        }
    }

    /**
     * Replies with success even when nothing was running, since stopUpdates tolerates a null
     * subscription.
     */
    fun stop() {
        ThreadUtils.runOnMainThread {
            runCatching {
                stopUpdates()
                bridge.sendSuccess(stopMethod, BridgeUtils.successResult())
            }.onFailure {
                bridge.handleError(stopMethod, it)
            }
        }
    }

    private fun subscribeToSensor(context: Context, refreshRate: Int) {
        // The validated value is multiplied by 1000 before it reaches the factory, so a
        // refresh_rate of 20 is passed as 20000.
        val refreshRateMillis = refreshRate * MILLIS_IN_SECOND
        // The also block runs before the assignment, so it disposes the previous subscription and
        // a repeated start replaces rather than stacks streams. Consecutive equal readings are
        // dropped, only the newest reading is kept when the main thread lags, and stream errors
        // are swallowed, ending updates without notifying the page.
        disposable = sensorFactory(context, refreshRateMillis)
            .distinctUntilChanged()
            .onBackpressureLatest()
            .observeOn(UiSchedulers.mainThread())
            .doOnNext(::onData)
            .subscribe({}, {})
            .also { disposable?.dispose() }
    }

    private fun onData(data: D) {
        bridge.sendEvent(event, jsonMapper(data))
    }

    /**
     * Safe to call repeatedly, because after the first call the field is null.
     */
    private fun stopUpdates() {
        disposable?.dispose()
        disposable = null
    }

    companion object {

        private const val BASE_REFRESH_RATE = 1000
        private const val MIN_REFRESH_RATE = 20
        private const val MAX_REFRESH_RATE = 1000
        private const val MILLIS_IN_SECOND = 1000

        private fun isValidRefreshRate(refreshRate: Int): Boolean {
            // Both bounds are inclusive.
            return refreshRate in MIN_REFRESH_RATE..MAX_REFRESH_RATE
        }

        fun createAccelerometer(bridge: JsVkBrowserCoreBridge) =
            JsSensorDelegate<SensorEvent>(
                bridge,
                JsApiMethodType.ACCELEROMETER_START,
                JsApiMethodType.ACCELEROMETER_STOP,
                JsApiEvent.ACCELEROMETER_CHANGED,
                ::hasAccelerometer,
                ::observeAccelerometer
            ) {
                JSONObject().apply {
                    put("x", it.x())
                    put("y", it.y())
                    put("z", it.z())
                }
            }

        fun createGyroscope(bridge: JsVkBrowserCoreBridge) =
            JsSensorDelegate<SensorEvent>(
                bridge,
                JsApiMethodType.GYROSCOPE_START,
                JsApiMethodType.GYROSCOPE_STOP,
                JsApiEvent.GYROSCOPE_CHANGED,
                ::hasGyroscope,
                ::observeGyroscope
            ) {
                JSONObject().apply {
                    put("x", it.x())
                    put("y", it.y())
                    put("z", it.z())
                }
            }

        fun createDeviceMotion(bridge: JsVkBrowserCoreBridge) =
            JsSensorDelegate<SensorEvent>(
                bridge,
                JsApiMethodType.DEVICE_MOTION_START,
                JsApiMethodType.DEVICE_MOTION_STOP,
                JsApiEvent.DEVICE_MOTION_CHANGED,
                ::hasDeviceMotion,
                ::observeDeviceMotion
            ) {
                // Device motion reuses the x, y and z axes of the event but exposes them as alpha,
                // beta and gamma.
                JSONObject().apply {
                    put("alpha", it.x())
                    put("beta", it.y())
                    put("gamma", it.z())
                }
            }
    }
}
