package com.vk.superapp.js.bridge.events

/**
 * Bridge methods whose requests and answers are typed events.
 */
enum class EventNames(val methodName: String) {
    AddToFavorites("VKWebAppAddToFavorites"),
    AddToHomeScreen("VKWebAppAddToHomeScreen"),
    AllowMessagesFromGroup("VKWebAppAllowMessagesFromGroup"),
    Recommend("VKWebAppRecommend")
}
