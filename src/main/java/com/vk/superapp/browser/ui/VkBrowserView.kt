package com.vk.superapp.browser.ui

import io.reactivex.rxjava3.disposables.CompositeDisposable

/** The screen that shows a mini app's page, as the page's handlers reach it through the presenter. */
interface VkBrowserView {
    /** The page's running requests: disposed when the page goes. */
    val disposables: CompositeDisposable

    /** Shows a mini app's story itself; false to leave it to the host's story editor. */
    fun showStoryBox(request: com.vk.superapp.bridges.dto.StoryBoxRequest): Boolean = false

    /** The activity that shows the page, while it is attached. */
    fun getActivity(): androidx.fragment.app.FragmentActivity?

    /** [listener] hears the results of the activities that the page's handlers start. */
    fun addActivityResultListener(listener: com.vk.navigation.ActivityResultListener)

    fun removeActivityResultListener(listener: com.vk.navigation.ActivityResultListener)

    /** The page's bridge, which the screen's dialogs answer through. */
    val browser: com.vk.superapp.browser.internal.bridges.js.JsVkBrowserCoreBridge

    /** The activity's context that the screen's dialogs show over. */
    val hostContext: android.content.Context

    // The app's action menu, less the actions the page disabled (by name).
    fun showActionMenu(disabledActions: List<String>)

    // The context that the page's screen is attached to, while it is.
    fun getContext(): android.content.Context?

    // What the app's action suggestions ask of the screen.
    /** Whether the screen holds back the suggestion to recommend the app when the app starts. */
    fun shouldSkipRecommendation(): Boolean = false

    /** The app's suggestion allowed its notifications ([isHtmlGame]: the app is a game); a screen that shows none does nothing. */
    fun onNotificationsAllowed(isHtmlGame: Boolean) = Unit

    /** Opens the user's personal discount that the app's suggestion (its page [url]) offers. */
    fun showPersonalDiscount(url: String)

    /** How the page is shown. */
    val config: Config get() = Config(false)

    class Config(private val fullscreen: Boolean) {
        fun isFullscreen(): Boolean = fullscreen
    }
}
