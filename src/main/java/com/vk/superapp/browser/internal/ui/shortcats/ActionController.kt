/*
 * Loads one action suggestion per mini app from the superapp API and decides when and how to
 * present it. A suggestion can be shown at start: right away if the screen is resumed, otherwise
 * deferred until onResume. It can also be shown on close, once the SuggestionTimer's elapsed time
 * reaches showOnCloseAfter. processSuggestion picks the UI by action and then reports the event to
 * the API. The home-screen path runs from the shortcut dialog to addShortcut, which sends a pin
 * request tagged with a random id. The next onResume checks that id and sends success or an error
 * back to the page through JsApiBrowser.
 */
package com.vk.superapp.browser.internal.ui.shortcats

import android.annotation.SuppressLint
import android.app.Activity
import android.widget.TextView
import com.vk.core.snackbar.VkSnackbar
import com.vk.core.util.Screen
import com.vk.core.util.ShortcutSupport
import com.vk.superapp.api.dto.app.AppLifecycleEvent
import com.vk.superapp.api.dto.app.WebApiApplication
import com.vk.superapp.api.dto.personal.PersonalData
import com.vk.superapp.api.internal.requests.app.AddActionSuggestion
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.bridges.SuperappUiRouterBridge
import com.vk.superapp.bridges.dto.DialogCallbacks
import com.vk.superapp.browser.R
import com.vk.superapp.browser.BrowserIds
import com.vk.superapp.browser.BrowserLayouts
import com.vk.superapp.browser.internal.bridges.EventBridges
import com.vk.superapp.browser.internal.browser.JsApiBrowser
import com.vk.superapp.browser.internal.delegates.BrowserPresenter
import com.vk.superapp.browser.utils.SuggestionTimer
import com.vk.superapp.core.utils.ThreadUtils
import com.vk.superapp.core.utils.WebLogger
import com.vk.superapp.js.bridge.events.AddToHomeScreenEvent
import com.vk.superapp.js.bridge.events.AddToHomeScreenResultEvent
import com.vk.superapp.js.bridge.events.EventNames
import com.vk.superapp.js.bridge.events.PermissionRequestArgs
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Controller for managing action suggestions (recommend, add to home screen).
 */
internal class ActionController(
    private val view: ActionView,
    internal val presenter: BrowserPresenter,
    internal val browser: JsApiBrowser
) {
    /**
     * Supplies the container that owns subscriptions and the host activity; a null activity makes
     * most methods return early or report an error.
     */
    interface ActionView {
        val disposables: CompositeDisposable
        val activity: Activity?
    }

    /**
     * Paused and resumed with the screen and stopped by release; its elapsed time is compared
     * against showOnCloseAfter in checkAutoAddSuggestion.
     */
    private val timer = SuggestionTimer()

    /**
     * A non-null value blocks loadSuggestion; addShortcut replaces it with a synthetic home-screen
     * suggestion, and onResume clears it after reporting a shortcut result.
     */
    private var suggestion: AddActionSuggestion? = null
    /**
     * Non-null only while a fetch is running, so repeated loadSuggestion calls do not start
     * duplicate requests.
     */
    private var suggestionDisposable: Disposable? = null

    /**
     * Set when a showOnStart suggestion arrives while paused, so onResume can present it later.
     */
    private var pendingShortcutCheck = false
    /**
     * Holds the id and source of the last pin request until onResume reports its outcome.
     */
    private var pendingShortcut: ShortcutPendingData? = null

    private var resumed = false
    private var requestInFlight = false
    /**
     * Kept so onPause can dismiss a visible snackbar.
     */
    private var snackbar: VkSnackbar? = null

    /**
     * Only the timer is stopped; subscriptions live in view.disposables and are disposed with it.
     */
    fun release() {
        timer.stop()
    }

    /**
     * Safe to call repeatedly, because loadSuggestion returns early while a suggestion is loaded
     * or loading.
     */
    fun reloadSuggestionsOnMain() {
        ThreadUtils.runOnMainThread {
            loadSuggestion()
        }
    }

    fun reloadIfEligible() {
        ThreadUtils.runOnMainThread {
            // Requires a known app that is either explicitly not installed or a favorite; a null
            // app or a null isInstalled on a non-favorite yields no reload.
            if (presenter.getOptionalApp()?.let { it.isInstalled == false || it.isFavorite } == true) {
                loadSuggestion()
            }
        }
    }

    fun onPause() {
        resumed = false
        timer.pause()
        snackbar?.dismiss()
    }

    fun onResume() {
        resumed = true
        timer.resume()
        // The deferred start suggestion is checked again because the state may have changed while
        // paused, for example a shortcut added in the meantime.
        if (pendingShortcutCheck) {
            pendingShortcutCheck = false
            if (suggestion?.showOnStart == true && shouldShowSuggestion()) {
                processSuggestion(AppLifecycleEvent.ON_START, null)
            }
        }

        // Runs on every resume. For RECOMMEND, the current isRecommended flag is sent each time
        // while the suggestion stays loaded.
        when (suggestion?.action) {
            AddActionSuggestion.Action.RECOMMEND -> {
                browser.sendEventResult(
                    EventNames.Recommend,
                    PermissionRequestArgs(
                        params = PermissionRequestArgs.Params(
                            presenter.requireApp().isRecommended == true
                        )
                    )
                )
            }
            AddActionSuggestion.Action.ADD_TO_MAIN_SCREEN -> {
                // A null id means no pin request is pending, so nothing is reported and the
                // suggestion is kept.
                val id = pendingShortcut?.pendingIdForShortcut
                if (id != null) {
                    // A null activity leaves added null, which falls into the error branch.
                    val added = view.activity?.applicationContext?.let {
                        ShortcutHelper.isShortcutAdded(it, presenter.appId, id)
                    }
                    if (added == true) {
                        val pending = pendingShortcut
                        // The analytics flag is true when the flow started from a server
                        // suggestion (REQUEST) and false when it started from the bridge.
                        presenter.getAnalytics()?.trackShortcutAdded(
                            pending?.source == ShortcutPendingData.ShortcutSource.REQUEST
                        )
                        browser.sendEventResult(
                            EventNames.AddToHomeScreen,
                            AddToHomeScreenResultEvent(
                                args = AddToHomeScreenResultEvent.Args(true)
                            )
                        )
                    } else {
                        browser.sendEventError(
                            EventNames.AddToHomeScreen,
                            AddToHomeScreenEvent(error = EventBridges.createError(EventNames.AddToHomeScreen, browser))
                        )
                    }
                    // Clearing both stops the result from being reported again on the next resume
                    // and lets loadSuggestion fetch anew.
                    pendingShortcut = null
                    suggestion = null
                }
            }
            else -> Unit
        }
    }

    /**
     * Entry point from the JS bridge. It hops to the main thread; without an activity the request
     * is dropped and no event is sent.
     */
    internal fun onShortcutRequestedFromBridge() {
        ThreadUtils.runOnMainThread {
            val activity = view.activity ?: return@runOnMainThread
            showShortcutDialog(activity, ShortcutPendingData.ShortcutSource.BRIDGE)
        }
    }

    internal fun addShortcut(source: ShortcutPendingData.ShortcutSource) {
        val activity = view.activity ?: return
        val application = presenter.requireApp()

        view.disposables.add(
            Single.defer {
                createShortcutInfoSingle(application, activity)
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ shortcutInfo ->
                    suggestion = AddActionSuggestion(
                        false,
                        false,
                        0L,
                        AddActionSuggestion.Action.ADD_TO_MAIN_SCREEN,
                        ""
                    )
                    // The synthetic ADD_TO_MAIN_SCREEN suggestion set above and this random id let
                    // onResume recognise and report the result of this exact pin request.
                    pendingShortcut = ShortcutPendingData(UUID.randomUUID().toString(), source)
                    ShortcutHelper.requestPinShortcut(activity, shortcutInfo, pendingShortcut?.pendingIdForShortcut)
                }, { error ->
                    WebLogger.logThrowable(error)
                    // Failing to load the icon or build the shortcut is reported to the page as an
                    // AddToHomeScreen error.
                    browser.sendEventError(
                        EventNames.AddToHomeScreen,
                        AddToHomeScreenEvent(error = EventBridges.createError(EventNames.AddToHomeScreen, browser))
                    )
                })
        )
    }

    internal fun fetchPersonalData(): Single<PersonalData> = SuperappBridges.superappApi.personal.getPersonalData()

    /**
     * Called when closing. A null suggestion makes the let yield null, which is != false, so the
     * callback runs at once, just as for a home-screen suggestion that cannot be added.
     */
    internal fun checkAutoAddSuggestion(onCloseCallback: (() -> Unit)?) {
        // A home screen suggestion is skipped when shortcuts are unavailable or the shortcut already exists
        if (suggestion?.let {
                it.action == AddActionSuggestion.Action.ADD_TO_MAIN_SCREEN &&
                        view.activity.let { activity ->
                            activity == null || !ShortcutSupport.isSupported(activity) ||
                                    ShortcutHelper.hasShortcut(activity, presenter.appId)
                        }
            } != false) {
            onCloseCallback?.invoke()
            return
        }

        val currentTime = timer.getElapsedTime()

        // Example: with showOnCloseAfter 30 and an elapsed time of 45 in the timer's units, the
        // suggestion is processed; at 10, only the callback runs.
        if (suggestion?.showOnClose == true && (suggestion?.showOnCloseAfter ?: -1L) <= currentTime) {
            processSuggestion(AppLifecycleEvent.ON_CLOSE, onCloseCallback)
        } else {
            onCloseCallback?.invoke()
        }
    }

    /**
     * Fetches at most one suggestion at a time and stores it; presentation happens here only when
     * showOnStart passes shouldShowSuggestion.
     */
    private fun loadSuggestion() {
        if (suggestion != null) return
        if (suggestionDisposable != null) return

        SuperappBridges.superappApi.app.getActionSuggestion(presenter.appId, presenter.getRef())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                suggestionDisposable = it
                view.disposables.add(it)
            }
            .doFinally {
                // Cleared on success, error or disposal; after an error the suggestion stays null,
                // so a later call retries.
                suggestionDisposable = null
            }
            .subscribe({ newSuggestion ->
                suggestion = newSuggestion

                // If resumed, the suggestion is shown now; otherwise the pending flag defers it to
                // onResume.
                if (newSuggestion.showOnStart && shouldShowSuggestion()) {
                    if (resumed) {
                        pendingShortcutCheck = false
                        processSuggestion(AppLifecycleEvent.ON_START, null)
                    } else {
                        pendingShortcutCheck = true
                    }
                }
            }, WebLogger::logThrowable)
    }

    /**
     * Decides per action. RECOMMEND, RECOMMENDATION_FROM_NOTIFICATION and PERSONAL_DISCOUNT always
     * pass. ADD_TO_MAIN_SCREEN needs an activity, shortcut support and no existing shortcut.
     * NOTIFICATIONS_AUTO_PERMISSION passes only without the permission. NONE and other actions
     * give false.
     */
    private fun shouldShowSuggestion(): Boolean {
        return suggestion?.action == AddActionSuggestion.Action.RECOMMEND ||
                (suggestion?.action == AddActionSuggestion.Action.ADD_TO_MAIN_SCREEN &&
                        view.activity?.let(ShortcutSupport::isSupported) == true &&
                        !ShortcutHelper.hasShortcut(view.activity ?: return false, presenter.appId)) ||
                suggestion?.action == AddActionSuggestion.Action.RECOMMENDATION_FROM_NOTIFICATION ||
                (suggestion?.action == AddActionSuggestion.Action.NOTIFICATIONS_AUTO_PERMISSION &&
                        !presenter.hasNotificationsPermission()) ||
                suggestion?.action == AddActionSuggestion.Action.PERSONAL_DISCOUNT
    }

    /**
     * Returns through the callback when there is no activity, no suggestion or an earlier report.
     * Outside NONE and the already-recommended case, the callback is not invoked here.
     */
    private fun processSuggestion(event: AppLifecycleEvent, callback: (() -> Unit)?) {
        val activity = view.activity
        if (activity == null || requestInFlight || suggestion == null) {
            callback?.invoke()
            return
        }

        // For a recommend-type suggestion on an app that is already recommended, nothing is shown
        // or reported; only the callback runs.
        val isRecommendationAvailable = (suggestion?.action == AddActionSuggestion.Action.RECOMMEND ||
                suggestion?.action == AddActionSuggestion.Action.RECOMMENDATION_FROM_NOTIFICATION) &&
                presenter.getOptionalApp()?.isRecommended == true && presenter.getOptionalApp()?.isRecommended != null

        if (!isRecommendationAvailable) {
            when (suggestion?.action) {
                AddActionSuggestion.Action.RECOMMEND -> {
                    // On start, the dialog is skipped when the browser view asks for it, yet the
                    // event is still reported below; on close it is always shown.
                    if (event != AppLifecycleEvent.ON_START || !presenter.getBrowserView().shouldSkipRecommendation()) {
                        val dialog = SuperappUiRouterBridge.Dialogs.Recommendation(
                            activity.getString(R.string.recommendation_dialog_title),
                            activity.getString(R.string.recommendation_dialog_subtitle)
                        )
                        SuperappBridges.superappUiRouter.showDialog(dialog, RecommendationDialogListener(this))
                    }
                }
                AddActionSuggestion.Action.ADD_TO_MAIN_SCREEN -> {
                    showShortcutDialog(activity, ShortcutPendingData.ShortcutSource.REQUEST)
                }
                AddActionSuggestion.Action.RECOMMENDATION_FROM_NOTIFICATION -> {
                    // The message is the snackbar text; a null message shows nothing but still
                    // reports the event.
                    suggestion?.message?.let { text ->
                        @SuppressLint("InflateParams")
                        val snackbarView = activity.layoutInflater.inflate(BrowserLayouts.action_suggestion_snackbar, null)

                        snackbarView?.findViewById<TextView>(BrowserIds.action_suggestion_text)?.text = text

                        val builder = VkSnackbar.Builder(activity)
                        builder.setCustomView(snackbarView)
                        builder.setDuration(SNACKBAR_DURATION_MS)
                        builder.setMargin(Screen.dp(8))

                        snackbar = builder.build().show(activity.window)
                    }
                }
                AddActionSuggestion.Action.NOTIFICATIONS_AUTO_PERMISSION -> {
                    // Grants notifications locally and informs the view without asking the user.
                    presenter.requireApp().isNotificationsAllowed = true
                    presenter.getBrowserView().onNotificationsAllowed(presenter.isHtmlGame())
                }
                AddActionSuggestion.Action.PERSONAL_DISCOUNT -> {
                    // For this action the message carries the URL handed to the view.
                    suggestion?.message?.let { url ->
                        presenter.getBrowserView().showPersonalDiscount(url)
                    }
                }
                // NONE ends without reporting the event or setting requestInFlight.
                AddActionSuggestion.Action.NONE -> return run { callback?.invoke() }
                else -> Unit
            }

            // The suggestion is reported once per controller
            requestInFlight = true
            // The report is fire-and-forget; errors are only logged, and the subscription is owned
            // by view.disposables.
            SuperappBridges.superappApi.app.sendActionSuggestionEvent(
                presenter.appId,
                event,
                suggestion!!.action.value
            ).subscribe({ }, WebLogger::logThrowable).let(view.disposables::add)
        } else {
            callback?.invoke()
        }
    }

    /**
     * Both dismissing and cancelling the dialog send an AddToHomeScreen error to the page.
     * Confirming tracks analytics only for REQUEST and then starts addShortcut with the same
     * source.
     */
    private fun showShortcutDialog(activity: Activity, source: ShortcutPendingData.ShortcutSource) {
        val title = if (presenter.isHtmlGame()) {
            activity.getString(R.string.html_game_shortcut_title, presenter.getOptionalApp()?.title)
        } else {
            activity.getString(R.string.app_shortcut_title, presenter.getOptionalApp()?.title)
        }
        val description = if (presenter.isHtmlGame()) {
            activity.getString(R.string.html_game_shortcut_subtitle)
        } else {
            activity.getString(R.string.app_shortcut_subtitle)
        }
        // Uses the icon image picked for a 72 dp width and falls back to an empty URL when the app
        // or icon is missing.
        val appIcon = presenter.getOptionalApp()?.icon?.getImageByWidth(Screen.dp(72))?.url.orEmpty()
        val dialog = SuperappUiRouterBridge.Dialogs.AddShortcut(
            appIcon,
            title,
            description,
        )
        SuperappBridges.superappUiRouter.showDialog(
            dialog,
            object : DialogCallbacks.Listener {
                override fun onDismiss() {
                    browser.sendEventError(
                        EventNames.AddToHomeScreen,
                        AddToHomeScreenEvent(error = EventBridges.createError(EventNames.AddToHomeScreen, browser))
                    )
                }

                override fun onConfirm() {
                    if (source == ShortcutPendingData.ShortcutSource.REQUEST) {
                        presenter.getAnalytics()?.trackAddShortcutConfirm()
                    }
                    addShortcut(source)
                }

                override fun onCancel() {
                    browser.sendEventError(
                        EventNames.AddToHomeScreen,
                        AddToHomeScreenEvent(error = EventBridges.createError(EventNames.AddToHomeScreen, browser))
                    )
                }
            }
        )
    }

    private companion object {
        /**
         * The snackbar stays for 10 seconds, i.e. 10000 ms.
         */
        private val SNACKBAR_DURATION_MS = TimeUnit.SECONDS.toMillis(10)

        /**
         * Picks the icon image sized for a shortcut, loads its bitmap and maps it to shortcut
         * info. The !! throws when no image fits, which defer turns into onError.
         */
        fun createShortcutInfoSingle(app: WebApiApplication, context: Activity) = app.icon.getImageByWidth(ShortcutHelper.getIconSize(context))!!
            .url
            .let { SuperappBridges.superappImage.loader.loadBitmap(it) }
            .map { ShortcutHelper.createShortcutInfo(it, app) }
    }
}
