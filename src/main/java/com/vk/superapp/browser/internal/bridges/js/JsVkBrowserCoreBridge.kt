package com.vk.superapp.browser.internal.bridges.js

import android.content.Context
import android.webkit.WebView
import com.google.gson.GsonBuilder
import com.vk.superapp.base.js.bridge.JsBridgeEvent
import com.vk.superapp.base.js.bridge.Responses
import com.vk.superapp.base.js.bridge.VkClientErrorSerializer
import com.vk.superapp.browser.internal.bridges.ClientErrorFactory
import com.vk.superapp.browser.internal.bridges.JsApiEvent
import com.vk.superapp.browser.internal.bridges.JsApiMethodType
import com.vk.superapp.browser.internal.commands.AllowMessagesFromGroupRequest
import com.vk.superapp.browser.internal.delegates.BrowserPresenter
import com.vk.superapp.core.errors.VkAppsErrors
import com.vk.superapp.core.utils.ThreadUtils
import com.vk.superapp.js.bridge.events.EventNames
import org.json.JSONObject

/**
 * The page's side of a mini app: what the bridge knows of the app and how answers reach the page,
 * as a "<method>Result" or "<method>Failed" event dispatched in the web view.
 */
open class JsVkBrowserCoreBridge {

    /** The app that the page belongs to. */
    class AppBridge(val appId: Long)

    var presenter: BrowserPresenter? = null
    var webView: WebView? = null
    var appInfo: AppBridge? = null
    var isLoadingUrl: Boolean = false

    /** The id of the typed request being answered. */
    var lastRequestId: String? = null

    @get:JvmName("context")
    val context: Context?
        get() = webView?.context

    fun getContext(): Context? = context

    fun getAppBridge(): AppBridge? = appInfo

    /** The request_id of a request's JSON, or null. */
    fun getRequestId(data: String?): String? =
        data?.let { runCatching { JSONObject(it).optString(REQUEST_ID) }.getOrNull() }?.takeIf { it.isNotEmpty() }

    fun extractRequestId(json: String?): String? = getRequestId(json)

    /** A method may answer while the page is there and a presenter serves it. */
    fun isMethodAllowed(type: JsApiMethodType): Boolean = webView != null && presenter != null

    fun isRequestAllowed(request: AllowMessagesFromGroupRequest): Boolean = isMethodAllowed(request.method)

    /** A request of [type] is served while the page is there and a presenter serves it. */
    fun validateRequest(type: JsApiMethodType, data: String?): Boolean = isMethodAllowed(type)

    fun sendSuccess(type: JsApiMethodType, data: JSONObject, requestId: String? = null) {
        requestId?.let { data.put(REQUEST_ID, it) }
        sendEvent(type.getMethodName() + RESULT, data)
    }

    fun sendResult(type: JsApiMethodType, data: JSONObject, requestId: String?) = sendSuccess(type, data, requestId)

    fun sendEventSuccess(type: JsApiMethodType, data: JSONObject) = sendSuccess(type, data)

    fun sendError(type: JsApiMethodType, error: JSONObject) = sendEvent(type.getMethodName() + FAILED, error)

    fun sendError(type: JsApiMethodType, errorType: VkAppsErrors.Client) = sendError(type, errorType.toErrorJson())

    fun sendError(type: JsApiMethodType, error: Throwable) = sendError(type, VkAppsErrors.fromThrowable(error))

    fun sendFailure(type: JsApiMethodType, error: Throwable) = sendError(type, error)

    fun sendThrowable(type: JsApiMethodType, error: Throwable) = sendError(type, error)

    /** A client error; [apiErrorCode] is the API's code when the API refused the call. */
    fun sendEventFailed(type: JsApiMethodType, errorType: VkAppsErrors.Client, apiErrorCode: Int? = null) {
        val error = errorType.toErrorJson()
        apiErrorCode?.let { error.getJSONObject("error_data").put("api_error_code", it) }
        sendError(type, error)
    }

    fun sendEventFailed(eventName: EventNames, event: JsBridgeEvent) {
        val error = event.clientError ?: ClientErrorFactory.create(VkAppsErrors.Client.UNKNOWN_ERROR, this)
        sendEvent(eventName.methodName + FAILED, JSONObject(gson.toJson(error, Responses.ClientError::class.java)))
    }

    fun sendEventSucceeded(eventName: EventNames, response: JsBridgeEvent) {
        val data = JSONObject(gson.toJson(response.result ?: response))
        lastRequestId?.let { data.put(REQUEST_ID, it) }
        sendEvent(eventName.methodName + RESULT, data)
    }

    fun sendEvent(event: JsApiEvent, data: JSONObject) = sendEvent(event.eventName, data)

    fun handleError(type: JsApiMethodType, error: Throwable) = sendError(type, error)

    fun sendUserDeniedError(eventName: EventNames) =
        sendEventFailed(eventName, object : JsBridgeEvent(ClientErrorFactory.create(VkAppsErrors.Client.USER_DENIED, this)) {})

    /**
     * Dispatches {type, data} to the page on the main thread; nothing is sent once the page is gone.
     */
    open fun sendEvent(type: String, data: JSONObject) {
        val event = JSONObject().put("type", type).put("data", data)
        ThreadUtils.runOnMainThread {
            webView?.evaluateJavascript("window.dispatchEvent(new CustomEvent('$PAGE_EVENT', {detail: $event}));", null)
        }
    }

    // The source a request names to the API (the page's method that asked).
    fun getSource(type: JsApiMethodType): String = type.getMethodName()

    fun sendGenericError(type: JsApiMethodType) = sendError(type, VkAppsErrors.Client.UNKNOWN_ERROR)

    companion object {
        const val PAGE_EVENT = "VKWebAppEvent"
        private const val REQUEST_ID = "request_id"
        private const val RESULT = "Result"
        private const val FAILED = "Failed"
        private val gson = GsonBuilder().registerTypeAdapter(Responses.ClientError::class.java, VkClientErrorSerializer).create()
    }

    // The checks and answers under the names that the calls, story-box and pay handlers use.
    fun checkMethod(type: JsApiMethodType, data: String?): Boolean = validateRequest(type, data)

    fun isMethodDisabled(type: JsApiMethodType): Boolean = !isMethodAllowed(type)

    fun checkRequest(type: JsApiMethodType, data: String?): Boolean = validateRequest(type, data)

    fun checkEventData(type: JsApiMethodType, data: String?): Boolean = validateRequest(type, data)

    fun sendErrorJson(type: JsApiMethodType, error: JSONObject) = sendError(type, error)

    fun sendEventFailure(type: JsApiMethodType, error: JSONObject) = sendError(type, error)

    fun sendEventError(type: JsApiMethodType, errorType: VkAppsErrors.Client) = sendError(type, errorType)

    fun handleEventError(type: JsApiMethodType, error: Throwable) = sendError(type, error)

    fun sendClientError(type: JsApiMethodType, errorType: VkAppsErrors.Client) = sendError(type, errorType)

    /** The page's app as the pay form reads it; none once the page is gone. */
    fun getWebAppDelegate(): WebAppDelegate? = presenter?.let(::WebAppDelegate)

    class WebAppDelegate(private val presenter: BrowserPresenter) {
        fun getApp() = presenter.app

        /** What the pay form gets: the request's "params" object (a JSONException when it is none). */
        fun buildPayFormParams(json: JSONObject): String = json.getJSONObject("params").toString()
    }
}
