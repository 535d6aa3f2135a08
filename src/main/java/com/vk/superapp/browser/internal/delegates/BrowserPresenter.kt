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

    // The app that the page belongs to (set by its screen), the page's view, its user
    // and its analytics, as the bridge's handlers read them.
    var app: com.vk.superapp.api.dto.app.WebApiApplication? = null

    @get:JvmName("view")
    val view: VkBrowserView? get() = getView()

    fun getOwnerId(): com.vk.dto.common.id.UserId = com.vk.superapp.bridges.SuperappBridges.auth.getAuthData().userId

    fun getAnalytics(): VkAppsAnalytics = VkAppsAnalytics(appId)

    // A survey loaded for the page: a check tells whether one waits, a show tells whether it was there to show.
    fun onSurveyLoaded(survey: com.vk.superapp.api.dto.survey.SurveyData) = bridge.sendSuccess(
        if (survey.questions == null) com.vk.superapp.browser.internal.bridges.JsApiMethodType.CHECK_SURVEY
        else com.vk.superapp.browser.internal.bridges.JsApiMethodType.SHOW_SURVEY,
        org.json.JSONObject().put("result", survey.hasSurvey)
    )

    // The app's action suggestions over the page (recommend, home-screen shortcut, snackbar, notifications,
    // personal discount), and what they read of the page: its app, the ref it was opened from, its screen and config.
    internal val actionController = com.vk.superapp.browser.internal.ui.shortcats.ActionController(
        object : com.vk.superapp.browser.internal.ui.shortcats.ActionController.ActionView {
            override val disposables get() = getView()?.disposables ?: io.reactivex.rxjava3.disposables.CompositeDisposable()
            override val activity get() = fragment.activity
        }, this, JsApiBrowser(bridge)
    )

    private var ref: String? = null

    /** Where the user came from to the page. */
    fun getRef(): String? = ref

    fun setRef(ref: String?) {
        this.ref = ref
    }

    fun getOptionalApp(): com.vk.superapp.api.dto.app.WebApiApplication? = app

    fun requireApp(): com.vk.superapp.api.dto.app.WebApiApplication = checkNotNull(app) { "The page's app is not known" }

    fun getBrowserView(): VkBrowserView = checkNotNull(getView()) { "The page is not shown" }

    fun isHtmlGame(): Boolean = app?.isGame == true

    fun hasNotificationsPermission(): Boolean =
        androidx.core.app.NotificationManagerCompat.from(fragment.requireContext()).areNotificationsEnabled()

    fun getConfig(): VkBrowserView.Config = getBrowserView().config
}
