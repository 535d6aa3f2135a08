package com.vk.superapp.api.dto.app

/** The fields of an app that apps.get is asked to fill in. */
enum class AppFields(val value: String) {
    SCREEN_NAME("screen_name"),
    ICON("icon"),
    IS_FAVORITE("is_favorite"),
    IS_RECOMMENDED("is_recommended")
}

/** A moment of a mini app's life that an action suggestion is shown at. */
enum class AppLifecycleEvent(val value: String) {
    ON_START("on_start"),
    ON_CLOSE("on_close")
}

/** Whether a game's purchase is to be bought again by itself. */
enum class AutoBuyStatus(val value: Int) {
    DISABLED(0),
    ENABLED(1)
}

/** An app with the page to open for the link it was asked for. */
class AppInfo(val app: WebApiApplication, val viewUrl: String)

/** An app's short card. */
class AppPreview(val id: Long, val title: String)

/** The hash that signs a mini app's request for its server. */
class AppsSecretHash(val sign: String)

/** What a link names: its [type] ("application", "group", "user") and that object's id. */
class WebLinkInfo(val type: String, val objectId: Long, val url: String)

/** An item that a mini app sells: its title and price in votes, with the order it is in, if any. */
class WebOrderInfo(val itemId: String, val title: String, val price: Int, val orderId: Int?)
