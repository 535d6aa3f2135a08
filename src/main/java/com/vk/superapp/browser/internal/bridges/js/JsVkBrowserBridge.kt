/*
 * Receives the page's calls and routes each one to an action, a command of the presenter's
 * commands controller, or a feature delegate. The web view calls these methods on its own
 * background thread, so most of them wrap their work in post. The sensor methods and VKWebAppInit
 * call straight through without post. Delegates that need the presenter get the current one handed
 * in on each use, since it can be set after the bridge is built. Answers and errors go back to the
 * page as events sent through this bridge.
 */
package com.vk.superapp.browser.internal.bridges.js

import android.webkit.JavascriptInterface
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.dto.user.WebUserShortInfo
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.browser.ui.RequestDialogListener
import com.vk.superapp.api.dto.app.WebImage
import com.vk.superapp.api.dto.app.WebImageSize
import com.vk.superapp.browser.internal.bridges.JsApiMethodType
import com.vk.superapp.browser.internal.bridges.js.features.JsAdsDelegateOld
import com.vk.superapp.browser.internal.bridges.js.features.JsAuthByExchangeDelegate
import com.vk.superapp.browser.internal.bridges.js.features.JsCallsDelegate
import com.vk.superapp.browser.internal.bridges.js.features.JsSensorDelegate
import com.vk.superapp.browser.internal.bridges.js.features.JsStoryBoxBridgeDelegate
import com.vk.superapp.browser.internal.bridges.js.features.JsVkPayCheckoutDelegate
import com.vk.superapp.browser.internal.bridges.js.features.JsVkPayDelegate
import com.vk.superapp.browser.internal.bridges.js.features.JsTranslationsDelegate
import com.vk.superapp.browser.internal.bridges.js.features.JsVibrationDelegate
import com.vk.superapp.browser.internal.commands.controller.VkUiCommand
import com.vk.superapp.core.errors.VkAppsErrors
import com.vk.superapp.core.utils.ThreadUtils
import org.json.JSONObject

/**
 * The object that a mini app's page calls ([NAME] in the web view). Each method takes the request's
 * raw JSON and runs its action or command on the main thread; the answer goes back as an event.
 */
open class JsVkBrowserBridge : JsVkBrowserCoreBridge() {

    /**
     * Made once with the bridge and answering through it; the three sensor delegates below are the
     * ones that release() disposes.
     */
    private val vibration = JsVibrationDelegate(this)
    private val accelerometer = JsSensorDelegate.createAccelerometer(this)
    private val gyroscope = JsSensorDelegate.createGyroscope(this)
    private val deviceMotion = JsSensorDelegate.createDeviceMotion(this)
    private val translations = JsTranslationsDelegate(this)

    /** The page is gone: the sensors stop. */
    fun release() = listOf(accelerometer, gyroscope, deviceMotion).forEach { it.dispose() }

    /**
     * Hands the action to the main thread through ThreadUtils, away from the web view's calling
     * thread.
     */
    private fun post(action: () -> Unit) = ThreadUtils.runOnMainThread(runnable = action)

    /**
     * The presenter, the controller and the command are looked up when the block runs. If any of
     * them is null, the request is dropped and the page gets no answer.
     */
    private fun runCommand(command: VkUiCommand, data: String) = post {
        presenter?.commandsController?.getCommand(command)?.execute(data)
    }

    /**
     * The action object is built here, on the web view's thread, and is only invoked on the main
     * thread. The action-based methods that follow work the same way.
     */
    @JavascriptInterface
    fun VKWebAppCopyText(data: String) = post(CopyTextAction(data, this))

    @JavascriptInterface
    fun VKWebAppKeepScreenOn(data: String) = post(KeepScreenOnAction(data, this))

    @JavascriptInterface
    fun VKWebAppLeaveGroup(data: String) = post(LeaveGroupAction(data, this))

    @JavascriptInterface
    fun VKWebAppSetNftAvatar(data: String) = post(SetNftAvatarAction(data, this))

    @JavascriptInterface
    fun VKWebAppGetSteps(data: String) = post(GetStepsAction(data, this))

    @JavascriptInterface
    fun VKWebAppGetStepsStat(data: String) = post(GetStepsStatAction(data, this))

    @JavascriptInterface
    fun VKWebAppGetStepsPermissions(data: String) = post(GetStepsPermissionsAction(data, this))

    @JavascriptInterface
    fun VKWebAppGetWorkouts(data: String) = post(GetWorkoutsAction(data, this))

    @JavascriptInterface
    fun VKWebAppGetWorkoutPermissions(data: String) = post(GetWorkoutPermissionsAction(data, this))

    @JavascriptInterface
    fun VKWebAppAskWorkoutPermissions(data: String) = post(AskWorkoutPermissionsAction(data, this))

    @JavascriptInterface
    fun VKWebAppSetVkRunTargetNotification(data: String) = post(SetVkRunTargetNotificationAction(data, this))

    @JavascriptInterface
    fun VKWebAppAllowMessagesFromGroup(data: String) =
        post(AllowMessagesFromGroupAction(data, this, AllowMessagesFromGroupBridgeMethod()))

    /** {"images": [url, ...], "start_index": n}: each URL one image of unknown size. */
    @JavascriptInterface
    fun VKWebAppShowImages(data: String) = post {
        // Data that is not JSON gives null here, and it is answered like a missing images array,
        // with MISSING_PARAMS.
        val json = runCatching { JSONObject(data) }.getOrNull()
        val urls = json?.optJSONArray("images")
        if (urls == null) {
            sendError(JsApiMethodType.SHOW_IMAGES, VkAppsErrors.Client.MISSING_PARAMS)
        } else {
            // For images ["a", "b"] with start_index 1, this gives two images, each a single 0 by
            // 0 size holding its URL, and the viewer opens on the second.
            val images = List(urls.length()) { WebImage(listOf(WebImageSize(urls.getString(it), 0, 0))) }
            // A missing or non-numeric start_index gives 0. The action is invoked directly because
            // this block already runs on the main thread.
            ShowImagesAction(json.optInt("start_index", 0), images, this).invoke()
        }
    }

    /**
     * With request id "42" the command gets "42". An id such as "abc" that does not parse as a
     * Long, or no id at all, gives null.
     */
    @JavascriptInterface
    fun VKWebAppGetPhoneNumber(data: String) = post {
        // The command takes the numeric request id alone.
        presenter?.commandsController?.getCommand(VkUiCommand.PHONE)?.execute(getRequestId(data)?.takeIf { it.toLongOrNull() != null })
    }

    @JavascriptInterface
    fun VKWebAppJoinGroup(data: String) = runCommand(VkUiCommand.JOIN_GROUP, data)

    @JavascriptInterface
    fun VKWebAppShowCommunityWidgetPreviewBox(data: String) = runCommand(VkUiCommand.COMMUNITY_WIDGET_PREVIEW_BOX, data)

    @JavascriptInterface
    fun VKWebAppStorageGet(data: String) = runCommand(VkUiCommand.STORAGE_GET, data)

    @JavascriptInterface
    fun VKWebAppStorageGetKeys(data: String) = runCommand(VkUiCommand.STORAGE_GET_KEYS, data)

    @JavascriptInterface
    fun VKWebAppStorageSet(data: String) = runCommand(VkUiCommand.STORAGE_SET, data)

    /**
     * The taptic requests are parsed and run by the vibration delegate, on the main thread.
     */
    @JavascriptInterface
    fun VKWebAppTapticImpactOccurred(data: String) = post { vibration.tapticImpact(data) }

    @JavascriptInterface
    fun VKWebAppTapticNotificationOccurred(data: String) = post { vibration.tapticNotification(data) }

    @JavascriptInterface
    fun VKWebAppTapticSelectionChanged(data: String) = post { vibration.tapticSelection(data) }

    /**
     * Called straight on the web view's thread, without post. The data may be null, and the stop
     * methods ignore it.
     */
    @JavascriptInterface
    fun VKWebAppAccelerometerStart(data: String?) = accelerometer.start(data)

    @JavascriptInterface
    fun VKWebAppAccelerometerStop(data: String?) = accelerometer.stop()

    @JavascriptInterface
    fun VKWebAppGyroscopeStart(data: String?) = gyroscope.start(data)

    @JavascriptInterface
    fun VKWebAppGyroscopeStop(data: String?) = gyroscope.stop()

    @JavascriptInterface
    fun VKWebAppDeviceMotionStart(data: String?) = deviceMotion.start(data)

    @JavascriptInterface
    fun VKWebAppDeviceMotionStop(data: String?) = deviceMotion.stop()

    @JavascriptInterface
    fun VKWebAppTranslate(data: String?) = post { translations.translate(data) }

    // The survey and action-menu methods.
    private val survey = com.vk.superapp.browser.internal.bridges.js.features.JsSurveyDelegate(this, null)

    /** The survey delegate, serving the page's current presenter. */
    private fun survey() = survey.also { delegate -> presenter?.let(delegate::setPresenter) }

    /**
     * survey() binds the current presenter first, so a delegate created with a null presenter
     * serves the one set later. With no presenter, the delegate keeps the one it was last given.
     */
    @JavascriptInterface
    fun VKWebAppCheckSurvey(data: String?) = post { survey().checkSurvey(data) }

    @JavascriptInterface
    fun VKWebAppShowSurvey(data: String?) = post { survey().showSurvey(data) }

    @JavascriptInterface
    fun VKWebAppShowActionMenu(data: String?) = post {
        // A new delegate is made for each request and given the presenter of that moment, which
        // may be null.
        com.vk.superapp.browser.internal.bridges.js.features.JsShowActionMenuDelegate(presenter, this).showActionMenu(data)
    }

    @JavascriptInterface
    fun VKWebAppSurveyDecline(data: String?) = post { survey().declineSurvey(data) }

    // The page is ready: the app's action suggestion loads (shown at once or on close, as it says).
    @JavascriptInterface
    fun VKWebAppInit(data: String?) = presenter?.actionController?.reloadSuggestionsOnMain()

    // The page asks to add the app to the home screen ({"request_id"}); the answer comes once the pin is known.
    @JavascriptInterface
    fun VKWebAppAddToHomeScreen(data: String?) = post {
        // The id is stored before the shortcut flow starts, so the later answer carries it. A
        // second request that arrives before that answer replaces it.
        lastRequestId = getRequestId(data)
        // With no presenter or action controller, the id is stored but nothing answers.
        presenter?.actionController?.onShortcutRequestedFromBridge()
    }

    companion object {
        const val NAME = "AndroidBridge"
    }

    // Calls and the story box.
    private val calls = JsCallsDelegate(this, null)
    /**
     * Made with the bridge alone and, unlike calls, never handed a presenter here.
     */
    private val storyBox = JsStoryBoxBridgeDelegate(this)

    /** The calls delegate, serving the page's current presenter. */
    private fun calls() = calls.also { delegate -> presenter?.let(delegate::setPresenter) }

    /**
     * calls() binds the current presenter before each call method, as survey() does.
     */
    @JavascriptInterface
    fun VKWebAppCallStart(data: String?) = post { calls().startCall(data) }

    @JavascriptInterface
    fun VKWebAppCallGetStatus(data: String?) = post { calls().getStatus(data) }

    @JavascriptInterface
    fun VKWebAppCallJoin(data: String?) = post { calls().joinCall(data) }

    @JavascriptInterface
    fun VKWebAppShowStoryBox(data: String?) = post { storyBox.showStoryBox(data) }

    // VK Pay and the pay form.
    private val vkPay by lazy { JsVkPayDelegate(this, null) }
    /**
     * Made on the first pay-form request; the handler works with a checkout delegate bound to this
     * bridge.
     */
    private val payForm by lazy { PayFormHandler(this, JsVkPayCheckoutDelegate(this)) }

    /** The VK Pay delegate, serving the page's current presenter. */
    private fun vkPay() = vkPay.also { delegate -> presenter?.let(delegate::setPresenter) }

    @JavascriptInterface
    fun VKWebAppOpenPayForm(data: String) = post { payForm.openPayForm(data) }

    /**
     * vkPay() binds the current presenter to the lazily made delegate before each card, tracker or
     * secure-token call.
     */
    @JavascriptInterface
    fun VKWebAppAddCard(data: String?) = post { vkPay().addCard(data) }

    @JavascriptInterface
    fun VKWebAppCanAddVirtualCard(data: String?) = post { vkPay().canAddVirtualCard(data) }

    @JavascriptInterface
    fun VKWebAppMyTrackerId(data: String?) = post { vkPay().getTrackerId(data) }

    @JavascriptInterface
    fun VKWebAppSecureTokenGet(data: String?) = post { vkPay().getSecureToken(data) }

    @JavascriptInterface
    fun VKWebAppSecureTokenGetInfo(data: String?) = post { vkPay().getSecureTokenInfo(data) }

    @JavascriptInterface
    fun VKWebAppSecureTokenSet(data: String?) = post { vkPay().setSecureToken(data) }

    @JavascriptInterface
    fun VKWebAppSecureTokenRemove(data: String?) = post { vkPay().removeSecureToken(data) }

    @JavascriptInterface
    fun VKWebAppSecureTokenRequestAccess(data: String?) = post { vkPay().requestSecureTokenAccess(data) }

    // Native ads.
    private val ads = JsAdsDelegateOld(this)

    @JavascriptInterface
    fun VKWebAppShowNativeAds(data: String?) = post { ads.showNativeAds(data) }

    // The request box ({"uid", "message", "requestKey"}): the user sends the app's request to [uid].
    @JavascriptInterface
    fun VKWebAppShowRequestBox(data: String?) = post {
        // Null when data is null or is not JSON. The view and the app are read now, inside the
        // posted block.
        val json = data?.let { runCatching { JSONObject(it) }.getOrNull() }
        val view = presenter?.getView()
        val app = presenter?.app
        // getLong also accepts a numeric string, so uid 5 and "5" both pass. A missing or
        // non-numeric uid gives null.
        val uid = json?.let { runCatching { it.getLong("uid") }.getOrNull() }
        // The parameters are checked before the view and the app, so a bad request gets
        // MISSING_PARAMS even with no presenter. A missing or empty message also fails here.
        if (json == null || uid == null || json.optString("message").isEmpty()) {
            sendError(JsApiMethodType.SHOW_REQUEST_BOX, VkAppsErrors.Client.MISSING_PARAMS)
        } else if (view == null || app == null) {
            sendError(JsApiMethodType.SHOW_REQUEST_BOX, VkAppsErrors.Client.UNKNOWN_ERROR)
        } else {
            val user = WebUserShortInfo(UserId(uid))
            val message = json.getString("message")
            // The listener gets requestKey, or an empty string when it is absent. The router's
            // default showRequestBox dismisses at once.
            SuperappBridges.uiRouter().showRequestBox(app, user, message, RequestDialogListener(view, app, user, message, json.optString("requestKey")))
        }
    }

    // The sign-in by exchange token ({"exchange_token"}): the token's user becomes the signed-in one.
    @JavascriptInterface
    fun VKWebAppAuthByExchangeToken(data: String?) = post {
        // A missing exchange_token gives an empty string, and unparsable data gives null; both are
        // answered with MISSING_PARAMS.
        val token = data?.let { runCatching { JSONObject(it).optString("exchange_token") }.getOrNull() }
        // This is checked before the token, so with no web view the request ends without any
        // answer, even when it is invalid.
        val context = webView?.context ?: return@post
        if (token.isNullOrEmpty()) {
            sendError(JsApiMethodType.AUTH_BY_EXCHANGE_TOKEN, VkAppsErrors.Client.MISSING_PARAMS)
        } else {
            // A new delegate is made for each request, and its auth result is passed to
            // AuthLib.handleAuthResult.
            JsAuthByExchangeDelegate(context, null, this) { com.vk.auth.main.AuthLib.handleAuthResult(it) }.authByExchangeToken(token)
        }
    }

    // The commands that other parts register by name (JsFeatureRegistry); the answer is
    // "<name>Result", or "<name>Failed" when no part handles the request.
    @JavascriptInterface
    fun changeEmailAdsAcceptance(data: String?) = post { runFeature("changeEmailAdsAcceptance", data) }

    /**
     * An exception from the registry is caught and counts the same as a null result.
     */
    private fun runFeature(name: String, data: String?) {
        val result = runCatching { com.vk.superapp.browser.internal.bridges.js.features.JsFeatureRegistry.handle(name, data) }.getOrNull()
        // For changeEmailAdsAcceptance, a result is sent as changeEmailAdsAcceptanceResult. No
        // result sends changeEmailAdsAcceptanceFailed with the INVALID_PARAMS error JSON.
        if (result != null) sendEvent(name + "Result", result) else sendEvent(name + "Failed", VkAppsErrors.Client.INVALID_PARAMS.toErrorJson())
    }
}
