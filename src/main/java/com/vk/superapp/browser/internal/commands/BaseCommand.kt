package com.vk.superapp.browser.internal.commands

import android.content.Intent
import com.vk.superapp.base.js.bridge.BridgeData
import com.vk.superapp.browser.internal.bridges.js.JsVkBrowserCoreBridge
import com.vk.superapp.browser.internal.utils.VkUiPermissionsHandler
import com.vk.superapp.browser.internal.utils.analytics.VkAppsAnalytics
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * One bridge method's handler. A raw request comes in through [execute], which hands it to
 * [handleMessage] and on to [handleJsonRequest]; a typed one through [executeWithData] to
 * [handleEvent]. A command answers through the bridge it is attached to.
 */
abstract class BaseCommand {

    var bridge: JsVkBrowserCoreBridge? = null
        private set
    var disposables: CompositeDisposable? = null
        private set
    var analytics: VkAppsAnalytics? = null
        private set
    private var permissionsHandler: VkUiPermissionsHandler? = null

    fun attach(bridge: JsVkBrowserCoreBridge, permissionsHandler: VkUiPermissionsHandler) {
        this.bridge = bridge
        this.permissionsHandler = permissionsHandler
        disposables = CompositeDisposable()
    }

    fun attachAnalytics(analytics: VkAppsAnalytics) {
        this.analytics = analytics
    }

    /** Drops the pending requests and the bridge: nothing more reaches the page. */
    fun detach() {
        disposables?.dispose()
        disposables = null
        bridge = null
    }

    fun responder(): JsVkBrowserCoreBridge? = bridge

    fun disposables(): CompositeDisposable? = disposables

    fun analytics(): VkAppsAnalytics? = analytics

    fun permissionsHandler(): VkUiPermissionsHandler? = permissionsHandler

    open fun execute(data: String?) {
        data?.let { handleMessage(it) }
    }

    open fun handleMessage(json: String) = handleJsonRequest(json)

    /** A command that takes raw requests overrides this, [execute] or [handleMessage]. */
    open fun handleJsonRequest(request: String) {
        throw UnsupportedOperationException("${javaClass.simpleName} takes no raw request")
    }

    open fun executeWithData(data: BridgeData) = handleEvent(data)

    /** A command that takes typed requests overrides this. */
    open fun handleEvent(request: BridgeData) {
        throw UnsupportedOperationException("${javaClass.simpleName} takes no typed request")
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = Unit

    open fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) = Unit
}
