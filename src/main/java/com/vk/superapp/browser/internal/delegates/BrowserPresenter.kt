package com.vk.superapp.browser.internal.delegates

import android.content.Intent
import androidx.fragment.app.Fragment
import com.vk.superapp.browser.internal.bridges.js.JsVkBrowserBridge
import com.vk.superapp.browser.internal.bridges.js.JsVkBrowserCoreBridge
import com.vk.superapp.browser.internal.browser.JsApiBrowser
import com.vk.superapp.browser.internal.commands.controller.VkUiCommandsController
import com.vk.superapp.browser.internal.utils.analytics.VkAppsAnalytics
import com.vk.superapp.browser.ui.VkBrowserView

/**
 * Serves one mini app's page in [fragment]: ties the page's bridge to the app and creates the
 * commands that the bridge runs.
 */
class BrowserPresenter(
    val appId: Long,
    private val fragment: Fragment,
    appName: String,
    private val bridge: JsVkBrowserBridge
) {
    internal val commandsController: VkUiCommandsController

    init {
        bridge.appInfo = JsVkBrowserCoreBridge.AppBridge(appId)
        bridge.presenter = this
        commandsController = VkUiCommandsController.create(
            JsApiBrowser(bridge),
            VkUiCommandsController.createCommands(appId, fragment, appName)
        )
        commandsController.attachAnalytics(VkAppsAnalytics(appId))
    }

    /** The screen that shows the page, when it is one. */
    fun getView(): VkBrowserView? = fragment as? VkBrowserView

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        commandsController.onActivityResult(requestCode, resultCode, data)

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) =
        commandsController.onRequestPermissionsResult(requestCode, permissions, grantResults)

    /** The page is gone: pending requests are dropped and the bridge serves nothing more. */
    fun onDestroy() {
        commandsController.onDestroy()
        bridge.presenter = null
    }

    // superapp2: the app that the page belongs to (set by its screen), the page's view, its user
    // and its analytics, as the bridge's handlers read them.
    var app: com.vk.superapp.api.dto.app.WebApiApplication? = null

    @get:JvmName("view")
    val view: VkBrowserView? get() = getView()

    fun getOwnerId(): com.vk.dto.common.id.UserId = com.vk.superapp.bridges.SuperappBridges.auth.getAuthData().userId

    fun getAnalytics(): VkAppsAnalytics = VkAppsAnalytics(appId)

    // superapp: a survey loaded for the page: a check tells whether one waits, a show tells whether it was there to show.
    fun onSurveyLoaded(survey: com.vk.superapp.api.dto.survey.SurveyData) = bridge.sendSuccess(
        if (survey.questions == null) com.vk.superapp.browser.internal.bridges.JsApiMethodType.CHECK_SURVEY
        else com.vk.superapp.browser.internal.bridges.JsApiMethodType.SHOW_SURVEY,
        org.json.JSONObject().put("result", survey.hasSurvey)
    )
}
