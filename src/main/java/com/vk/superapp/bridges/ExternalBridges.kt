package com.vk.superapp.bridges

import com.vk.core.ui.image.DefaultImageController
import com.vk.core.ui.image.VKImageController

/*
 * The bridges that the kit hands to SuperappKitCommon as ExternalBridges, each with the default
 * that SuperappKit.BridgesBuilder sets. They hold only what the kit's code calls on them.
 */

interface SessionBridge

class DefaultSessionBridge : SessionBridge

/** Where the mini apps' location requests go; it sends the kit's user agent. */
interface LocationBridge {
    fun setUserAgent(userAgent: String)
}

class DefaultLocationBridge : LocationBridge {
    @Volatile
    var userAgent: String = ""
        private set

    override fun setUserAgent(userAgent: String) {
        this.userAgent = userAgent
    }
}

interface PermissionsBridge

class DefaultPermissionsBridge : PermissionsBridge

interface ShareBridge

class DefaultShareBridge : ShareBridge

interface BrowserLauncher

class DefaultBrowserLauncher : BrowserLauncher

/** Where the kit's screens get their image views. */
interface ImageBridge {
    fun getImageControllerFactory(): VKImageController.Factory
    fun factory(): VKImageController.Factory = getImageControllerFactory()
    fun controllerFactory(): VKImageController.Factory = getImageControllerFactory()
    fun getControllerFactory(): VKImageController.Factory = getImageControllerFactory()
}

class DefaultImageBridge : ImageBridge {
    override fun getImageControllerFactory() = VKImageController.Factory { DefaultImageController(it) }
}

interface SuperappPurchasesBridge

class DefaultSuperappPurchasesBridge : SuperappPurchasesBridge

interface PurchasesBridgeHolder

class DefaultPurchasesBridgeHolder : PurchasesBridgeHolder

interface AdBridge {
    // Native ads of [type] in the app [appId] ([multiple]: several in a row); each outcome
    // (shown or not) goes to the [results] listeners. With no ad service there is no ad.
    fun showNativeAds(context: android.content.Context, appId: Long, type: com.vk.superapp.api.dto.ad.AdvertisementType, multiple: Boolean) =
        results.forEach { it(appId, type, false) }

    companion object {
        val results = java.util.concurrent.CopyOnWriteArraySet<(Long, com.vk.superapp.api.dto.ad.AdvertisementType, Boolean) -> Unit>()
    }
}

/** The ad bridge with no ads, when the default one can't be made. */
class EmptyAdBridge : AdBridge

interface ClipboardBridge

class DefaultClipboardBridge : ClipboardBridge

interface PushBridge

class DefaultPushBridge : PushBridge

interface KeyValueBridge

/** The default key-value bridge. */
class PermissionResult : KeyValueBridge

/** The kit's screens that the host may replace. */
interface SuperappScreenBridge

class DefaultSuperappScreenBridge : SuperappScreenBridge
