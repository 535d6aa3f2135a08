/*
 * Handles the VK Pay calls that a mini app makes over the JavaScript bridge: adding a card to the
 * device wallet, checking whether a virtual card can be added, reading the tracker id, and
 * managing a secure token guarded by biometrics. Most entry points first pass checkAccess, which
 * admits only apps that VkUiAppIds marks as the VK Pay app, and then bridge.checkEventData. Each
 * one answers through the bridge's success, error or failure events. Card adding is split in two:
 * addCard registers activityResultListener on the view and starts provisioning with
 * ADD_CARD_REQUEST_CODE, and the listener reports the result later. Token operations run on the UI
 * thread, and Rx subscriptions are handed to the view through DisposableExtensions.
 */
package com.vk.superapp.browser.internal.bridges.js.features

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.vk.api.sdk.utils.VKUtils
import com.vk.core.extensions.toStringList
import com.vk.core.util.DeviceIdProvider
import com.vk.navigation.ActivityResultListener
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.bridges.dto.tapandpay.VkTokenizationCardData
import com.vk.superapp.bridges.dto.tapandpay.VkTokenizationNetworkName
import com.vk.superapp.bridges.dto.tapandpay.VkTokenizationPushData
import com.vk.superapp.browser.R
import com.vk.superapp.browser.internal.bridges.JsApiMethodType
import com.vk.superapp.browser.internal.bridges.js.JsVkBrowserCoreBridge
import com.vk.superapp.browser.internal.delegates.BrowserPresenter
import com.vk.superapp.browser.internal.utils.DisposableExtensions
import com.vk.superapp.browser.internal.utils.VkUiAppIds
import com.vk.superapp.core.errors.VkAppsErrors
import com.vk.superapp.core.utils.ThreadUtils
import com.vk.superapp.vkpay.VkPayTokenStorage
import com.vk.superapp.vkpay.VkTouchIdHelper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Locale
import org.json.JSONObject

/**
 * The presenter is nullable and can be swapped through setPresenter. checkAccess, the activity
 * lookups and the result listener all read the current value, so a null presenter makes them skip
 * their work or deny access.
 */
internal class JsVkPayDelegate(
    private val bridge: JsVkBrowserCoreBridge,
    private var presenter: BrowserPresenter?
) {

    companion object {
        /**
         * Identifies the push-provisioning activity result, so the listener ignores results
         * started by other requests.
         */
        private const val ADD_CARD_REQUEST_CODE = 10051
    }

    /**
     * Guards addCard so that registering the listener and starting provisioning happen as one
     * step.
     */
    private val lock = Any()
    private val vkPay = SuperappBridges.getTapAndPayBridge()
    /**
     * Removes itself on the first result it receives, before checking the request code, so each
     * addCard call gets at most one callback. On RESULT_OK it reads the issuer token from the
     * "extra_issuer_token_id" extra. Any other result code is reported as USER_DENIED.
     */
    private val activityResultListener = object : ActivityResultListener {
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            presenter?.getView()?.removeActivityResultListener(this)
            if (requestCode == ADD_CARD_REQUEST_CODE) {
                val obj = JSONObject()
                if (resultCode == Activity.RESULT_OK) {
                    obj.put("token", data!!.getStringExtra("extra_issuer_token_id"))
                    bridge.sendEventSuccess(JsApiMethodType.ADD_CARD, obj)
                } else {
                    bridge.sendEventError(JsApiMethodType.ADD_CARD, VkAppsErrors.Client.USER_DENIED)
                }
            }
        }
    }

    /**
     * Reads cardholder_name, last_digits and opc (turned into bytes as the OTP secret) from the
     * event JSON, and fails fast through getString if any of them is missing. The answer is sent
     * later by activityResultListener, not by this method.
     */
    fun addCard(eventData: String?) {
        if (!checkAccess(JsApiMethodType.ADD_CARD)) return
        if (!bridge.checkEventData(JsApiMethodType.ADD_CARD, eventData)) return
        val json = JSONObject(eventData)
        val holderName = json.getString("cardholder_name")
        val lastDigits = json.getString("last_digits")
        val otpSecretKey = json.getString("opc").toByteArray()
        // The name is upper-cased with Locale.US before the enum lookup, so "mastercard" becomes
        // MASTERCARD. An absent or unknown name makes valueOf throw, which is caught and replaced
        // by the MASTERCARD default.
        val networkName = json.optString("network_name")?.let {
            try {
                VkTokenizationNetworkName.valueOf(it.uppercase(Locale.US))
            } catch (e: IllegalArgumentException) {
                null
            }
        } ?: VkTokenizationNetworkName.MASTERCARD

        synchronized(lock) {
            // The listener must be registered before provisioning starts, or the activity result
            // could arrive with nobody listening.
            presenter?.getView()?.addActivityResultListener(activityResultListener)

            val card = VkTokenizationCardData(
                cardholderName = holderName,
                lastDigits = lastDigits,
                networkName = networkName
            )

            val issuerData = VkTokenizationPushData(card = card, otpSecretKey = otpSecretKey)

            // Provisioning runs only when an activity is reachable. The bridge is prepared with
            // the context right before the call.
            presenter?.getView()?.getActivity()?.let { activity ->
                vkPay.prepare(bridge.getContext()!!)
                vkPay.startPushProvisioning(activity, issuerData, ADD_CARD_REQUEST_CODE)
            }
        }
    }

    /**
     * Answers {"result": false} when the token is not free. When it is free, the answer also
     * carries client_wallet_id and client_device_id. For example, a free token with wallet "w1"
     * and client "c1" gives {"result":true,"client_wallet_id":"w1","client_device_id":"c1"}.
     */
    fun canAddVirtualCard(eventData: String?) {
        if (!checkAccess(JsApiMethodType.CAN_ADD_VIRTUAL_CARD_EVENT_NAME)) return
        if (!bridge.checkEventData(JsApiMethodType.CAN_ADD_VIRTUAL_CARD_EVENT_NAME, eventData)) return
        val json = JSONObject(eventData)
        val deviceIds = json.getJSONArray("device_tokens").toStringList()
            .let { it.toTypedArray() }
        val networkName = json.optString("network_name")?.let {
            try {
                VkTokenizationNetworkName.valueOf(it.uppercase(Locale.US))
            } catch (e: IllegalArgumentException) {
                null
            }
        } ?: VkTokenizationNetworkName.MASTERCARD

        val result = JSONObject()

        // buildCanAddCardSingle calls prepare and the three bridge getters on the calling thread.
        // Only subscribing to the zipped Single is moved to the io scheduler.
        buildCanAddCardSingle(deviceIds, networkName) { cardInfo ->
            result.put("result", cardInfo.tokenIsFree)
            if (cardInfo.tokenIsFree) {
                result.put("client_wallet_id", cardInfo.walletId)
                result.put("client_device_id", cardInfo.deviceId)
            }
            result
        }
            .subscribeOn(Schedulers.io())
            .subscribe(
                { info ->
                    bridge.sendEventSuccess(
                        JsApiMethodType.CAN_ADD_VIRTUAL_CARD_EVENT_NAME,
                        info
                    )
                },
                { e ->
                    bridge.handleEventError(JsApiMethodType.CAN_ADD_VIRTUAL_CARD_EVENT_NAME, e)
                }
            )
            .let { DisposableExtensions.addTo(it, presenter?.getView()) }
    }

    /**
     * A missing context is turned into an error Single, so it reaches handleEventError like any
     * other failure. The id arrives on the main thread and is sent as {"id": ...}.
     */
    fun getTrackerId(eventData: String?) {
        if (!checkAccess(JsApiMethodType.MY_TRACKER_ID)) return
        if (!bridge.checkEventData(JsApiMethodType.MY_TRACKER_ID, eventData)) return

        val context = bridge.getContext()
        val trackerId: Single<String> = if (context == null) {
            Single.error(IllegalStateException("No activity associated."))
        } else SuperappBridges.getAnalyticsBridge().getTrackerId(context)
        trackerId
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ id ->
                val json = JSONObject()
                json.put("id", id)
                bridge.sendEventSuccess(JsApiMethodType.MY_TRACKER_ID, json)
            }, { error ->
                bridge.handleEventError(JsApiMethodType.MY_TRACKER_ID, error)
            })
            ?.let { DisposableExtensions.addTo(it, presenter?.getView()) }
    }

    /**
     * Shows a biometric prompt and releases the stored token only on success. If nothing is
     * stored, put with null leaves out the "token" key. An authentication error is reported as an
     * UNKNOWN_ERROR failure, while a failed attempt is reported as USER_DENIED.
     */
    fun getSecureToken(eventData: String?) {
        if (!checkAccess(JsApiMethodType.SECURE_TOKEN_GET)) return
        if (!bridge.checkEventData(JsApiMethodType.SECURE_TOKEN_GET, eventData)) return
        presenter?.getView()?.getActivity()?.let { activity ->
            ThreadUtils.runOnUiThread {
                VkTouchIdHelper.Builder()
                    .setTitle(activity.getString(R.string.vk_pay_touch_id_dialog_title))
                    .setSubtitle(activity.getString(R.string.vk_pay_touch_id_dialog_subtitle))
                    .setSuccessCallback {
                        val result = JSONObject()
                        result.put("token", VkPayTokenStorage.getAuthToken())
                        bridge.sendEventSuccess(JsApiMethodType.SECURE_TOKEN_GET, result)
                    }
                    .setErrorCallback {
                        bridge.sendEventFailure(
                            JsApiMethodType.SECURE_TOKEN_GET,
                            VkAppsErrors.Client.UNKNOWN_ERROR.createError()
                        )
                    }
                    .setFailCallback {
                        bridge.sendEventError(JsApiMethodType.SECURE_TOKEN_GET, VkAppsErrors.Client.USER_DENIED)
                    }
                    .authenticate(activity as FragmentActivity)
            }
        } ?: bridge.sendEventFailure(
            JsApiMethodType.SECURE_TOKEN_GET,
            VkAppsErrors.Client.UNKNOWN_ERROR.createError()
        )
    }

    /**
     * Skips checkAccess, so any app that passes checkEventData can query availability. Without an
     * activity or biometric hardware, the answer is only {"available": false}. Otherwise
     * access_requested and allowed are always true, and stored shows whether a token is saved.
     */
    fun getSecureTokenInfo(eventData: String?) {
        if (!bridge.checkEventData(JsApiMethodType.SECURE_TOKEN_GET_INFO, eventData)) return

        ThreadUtils.runOnUiThread {
            val activity = presenter?.getView()?.getActivity()
            val result = JSONObject()
            if (activity == null || !VkTouchIdHelper.hasBiometric(activity)) {
                result.put("available", false)
            } else {
                result.put("available", true)
                result.put("access_requested", true)
                result.put("allowed", true)
                result.put("stored", VkPayTokenStorage.getAuthToken() != null)
                result.put("type", "finger")
                // device_id is the MD5 hash of the device id, not the raw value.
                result.put(
                    "device_id",
                    VKUtils.MD5.hash(activity?.let { DeviceIdProvider.getDeviceId(it) }.orEmpty())
                )
            }
            bridge.sendEventSuccess(JsApiMethodType.SECURE_TOKEN_GET_INFO, result)
        }
    }

    /**
     * Clears the token by saving null, but only on devices with biometrics. Devices without them
     * get UNSUPPORTED_PLATFORM and the token is left untouched.
     */
    fun removeSecureToken(eventData: String?) {
        if (!checkAccess(JsApiMethodType.SECURE_TOKEN_REMOVE)) return
        if (!bridge.checkEventData(JsApiMethodType.SECURE_TOKEN_REMOVE, eventData)) return
        presenter?.getView()?.getActivity()?.let { activity ->
            ThreadUtils.runOnUiThread {
                if (!VkTouchIdHelper.hasBiometric(activity)) {
                    bridge.sendEventFailure(
                        JsApiMethodType.SECURE_TOKEN_REMOVE,
                        VkAppsErrors.Client.UNSUPPORTED_PLATFORM.createError()
                    )
                    return@runOnUiThread
                }
                VkPayTokenStorage.saveAuthToken(null)
                val result = JSONObject()
                result.put("result", true)
                bridge.sendEventSuccess(JsApiMethodType.SECURE_TOKEN_REMOVE, result)
            }
        }
    }

    /**
     * Like getSecureToken, but without checkAccess and without reading the token. A successful
     * prompt only confirms access with {"result": true}.
     */
    fun requestSecureTokenAccess(eventData: String?) {
        if (!bridge.checkEventData(JsApiMethodType.SECURE_TOKEN_REQUEST_ACCESS, eventData)) return
        presenter?.getView()?.getActivity()?.let { activity ->
            ThreadUtils.runOnUiThread {
                VkTouchIdHelper.Builder()
                    .setTitle(activity.getString(R.string.vk_pay_touch_id_dialog_title))
                    .setSubtitle(activity.getString(R.string.vk_pay_touch_id_dialog_subtitle))
                    .setSuccessCallback {
                        val result = JSONObject()
                        result.put("result", true)
                        bridge.sendEventSuccess(JsApiMethodType.SECURE_TOKEN_REQUEST_ACCESS, result)
                    }
                    .setErrorCallback {
                        bridge.sendEventFailure(
                            JsApiMethodType.SECURE_TOKEN_REQUEST_ACCESS,
                            VkAppsErrors.Client.UNKNOWN_ERROR.createError()
                        )
                    }
                    .setFailCallback {
                        bridge.sendEventError(
                            JsApiMethodType.SECURE_TOKEN_REQUEST_ACCESS,
                            VkAppsErrors.Client.USER_DENIED
                        )
                    }
                    .authenticate(activity as FragmentActivity)
            }
        }
    }

    fun setSecureToken(eventData: String?) {
        if (!checkAccess(JsApiMethodType.SECURE_TOKEN_SET)) return
        if (!bridge.checkEventData(JsApiMethodType.SECURE_TOKEN_SET, eventData)) return
        // The event JSON is parsed once to test for "token" and again to read it. If the key is
        // missing, INVALID_PARAMS is sent and the whole method returns from inside run.
        val token =
            eventData?.takeIf { JSONObject(it).has("token") }
                ?.let { JSONObject(it).getString("token") }
                ?: run {
                    bridge.sendEventFailure(
                        JsApiMethodType.SECURE_TOKEN_SET,
                        VkAppsErrors.Client.INVALID_PARAMS.createError())
                    return
                }
        presenter?.getView()?.getActivity()?.let { activity ->
            ThreadUtils.runOnUiThread {
                if (!VkTouchIdHelper.hasBiometric(activity)) {
                    bridge.sendEventFailure(
                        JsApiMethodType.SECURE_TOKEN_SET,
                        VkAppsErrors.Client.UNSUPPORTED_PLATFORM.createError()
                    )
                    return@runOnUiThread
                }
                // The token is stored only after the biometric check passes, so a token is never
                // saved on a device that cannot later unlock it through getSecureToken.
                VkPayTokenStorage.saveAuthToken(token)
                val result = JSONObject()
                result.put("result", true)
                bridge.sendEventSuccess(JsApiMethodType.SECURE_TOKEN_SET, result)
            }
        }
    }

    /**
     * Returns true only for a VK Pay app id. A different app id also sends ACCESS_DENIED for the
     * given method. A null presenter or app id returns false and sends no event.
     */
    private fun checkAccess(methodType: JsApiMethodType): Boolean {
        return presenter?.appId?.let { appId ->
            VkUiAppIds.isVkPayApp(appId)
        }?.also {
            if (!it) {
                bridge.sendEventError(methodType, VkAppsErrors.Client.ACCESS_DENIED)
            }
        } ?: false
    }

    /**
     * Replaces the presenter that all later calls and the pending result listener will use.
     */
    fun setPresenter(presenter: BrowserPresenter) {
        this.presenter = presenter
    }

    // The tap-and-pay bridge is prepared with the current context before each request
    private fun buildCanAddCardSingle(
        deviceTokens: Array<String>,
        networkName: VkTokenizationNetworkName,
        mapper: (CanAddCardInfo) -> JSONObject
    ): Single<JSONObject> {
        val context = bridge.getContext()
            ?: return Single.error(IllegalStateException("No activity associated."))
        vkPay.prepare(context)
        val tokenIsFree = vkPay.isTokenFree(deviceTokens, networkName)
        vkPay.prepare(context)
        val walletId = vkPay.getWalletId()
        vkPay.prepare(context)
        val clientId = vkPay.getClientId()
        // Waits for all three bridge Singles, then casts their results in order to Boolean, String
        // and String. If any of them fails, the zip fails and the caller's error handler runs.
        return Single.zip(tokenIsFree, walletId, clientId, { t1: Any?, t2: Any?, t3: Any? ->
            mapper(CanAddCardInfo(t1 as Boolean, t2 as String, t3 as String))
        })
    }

    /**
     * deviceId holds the value from getClientId, and canAddVirtualCard sends it as
     * client_device_id.
     */
    data class CanAddCardInfo(val tokenIsFree: Boolean, val walletId: String, val deviceId: String)
}
