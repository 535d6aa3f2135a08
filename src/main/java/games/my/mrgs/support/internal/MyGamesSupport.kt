/*
 * Connects the MRGS support facade to the MGSupport singleton and to an MRGSSupportApi instance.
 * The constructor gives MGSupport a user id if it has none, registers two credential providers,
 * builds MGSupportParams and initializes the SDK. Account-deletion and cancellation requests are
 * coalesced: the first caller triggers the API call, later callers join a queue, and the
 * SupportApiResultListener methods drain that queue on the UI thread. Notification clicks that
 * arrive before a listener is set are held and replayed once one is set, and every user-id lookup
 * prefers a non-empty custom id over the MRGSUsers id.
 */
package games.my.mrgs.support.internal

import android.app.Activity
import android.app.AlertDialog
import android.content.Context

import centrifuge.CentrifugeConfig
import centrifuge.ConfigHolder

import games.my.mrgs.MRGSDevice
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSMap
import games.my.mrgs.MRGSMetrics
import games.my.mrgs.MRGSUsers
import games.my.mrgs.MRGServiceParams
import games.my.mrgs.internal.Host

import games.my.mrgs.support.MRGSMyGamesSupport
import games.my.mrgs.support.MRGSMyGamesSupportLocalization
import games.my.mrgs.support.MRGSMyGamesSupportNotificationListener
import games.my.mrgs.support.MRGSMyGamesSupportParams
import games.my.mrgs.support.MRGSMyGamesSupportTicket
import games.my.mrgs.support.MRGSMyGamesSupportWidgetConfig
import games.my.mrgs.support.MRGSMyGamesSupportWidgetPage
import games.my.mrgs.support.internal.api.MRGSSupportApi
import games.my.mrgs.support.internal.api.MRGSSupportApiImpl
import games.my.mrgs.support.internal.api.SupportApiResultListener
import games.my.mrgs.support.internal.common.CredentialsProvider
import games.my.mrgs.support.internal.providers.CentrifugeCredentialProvider
import games.my.mrgs.support.internal.providers.WidgetCredentialProvider
import games.my.mrgs.support.internal.utils.LocalizationUtils
import games.my.mrgs.utils.MRGSThreadUtil
import games.my.mrgs.utils.optional.BiConsumer
import games.my.mrgs.utils.optional.Consumer
import games.my.support.MGException
import games.my.support.MGSupport
import games.my.support.MGSupportErrors
import games.my.support.MGSupportLocalization
import games.my.support.MGSupportParams
import games.my.support.MGSupportWidgetConfig
import games.my.support.MGSupportWidgetPage

/**
 * Builds and initializes the MGSupport singleton in the constructor, so creating a second instance
 * registers providers and initializes again.
 */
class MyGamesSupport(context: Context,
                     projectId: String,
                     host: Host,
                     serviceParams: MRGServiceParams,
                     settings: MRGSMyGamesSupportParams?) : MRGSMyGamesSupport(),
    SupportApiResultListener {
    private val api: MRGSSupportApi = MRGSSupportApiImpl(projectId, host)
    private val widgetCredentialProvider: WidgetCredentialProvider
    /**
     * Pending deletion callbacks, guarded by the list's own monitor; a non-empty list means a
     * deleteProfile call is already outstanding.
     */
    private val deleteProfileCallbacks = mutableListOf<BiConsumer<MRGSMyGamesSupportTicket, MRGSError>>()
    /**
     * Pending cancellation callbacks per ticket id; entries are never removed, only emptied, and
     * an empty or missing list means no call is outstanding for that ticket.
     */
    private val cancelProfileDeletionCallbacks = HashMap<Long, MutableList<Consumer<MRGSError?>>>()
    private var customUserId: String? = null
    /**
     * Notification data that arrived while no listener was set; a later arrival replaces it.
     */
    private var notificationData: MRGSMap? = null
    private var notificationListener: MRGSMyGamesSupportNotificationListener? = null

    init {
        // One local-device provider is passed to both credential providers.
        val localDevice: CredentialsProvider = CredentialsProvider.newProvider()

        with(MGSupport.getInstance()) {
            //need to set current user id
            if (userId == null) {
                val userId: String? = MRGSUsers.getInstance().getCurrentUserId().let {
                    if (it.isNullOrEmpty()) {
                        null
                    } else {
                        it
                    }
                }

                if (userId != null) {
                    this.setUserId(userId)
                }
            }

            // Inside with(MGSupport), the lambda reads MGSupport's userId property each time it
            // runs, so later setUserId calls are seen by the provider.
            widgetCredentialProvider = WidgetCredentialProvider(context, projectId, { userId }, localDevice)

            // A failed registration is only logged; initialization continues without that
            // provider.
            val isWidgetRegistered: Boolean = registerProvider(widgetCredentialProvider)

            if (!isWidgetRegistered) {
                MRGSLog.warning("$TAG#init couldn't register MGWidgetCredentialProvider")
            }

            val isCentRegistered: Boolean = registerProvider(
                CentrifugeCredentialProvider(projectId, { userId }, localDevice)
            )

            if (!isCentRegistered) {
                MRGSLog.warning("$TAG#init couldn't register MGCentrifugeCredentialProvider")
            }

            // A null config leaves the centrifuge flags at MGSupportParams defaults.
            val config: CentrifugeConfig? = ConfigHolder.getInstance().getCentrifugeConfig()

            val params: MGSupportParams = MGSupportParams().apply {
                debuggable = serviceParams.isDebuggable()

                // An empty host string is ignored, so the default host in MGSupportParams stays.
                settings?.host?.let {
                    val host = if (it.isNotEmpty()) it else null

                    if (host != null) {
                        this.host = host
                    }
                }

                config?.let {
                    centrifugeEnabled = it.isCentrifugeEnabled()
                    canResetConnectionAttemptsToCentrifuge = it.canResetConnectionAttemptsToCentrifuge()
                }
            }

            // Runs after the user id is set and both providers are registered.
            initialize(context, projectId, params)
        }
    }

    /**
     * Setting a listener replays any held notification at once; passing null makes later clicks be
     * stored instead.
     */
    override fun setSupportNotificationListener(notificationListener: MRGSMyGamesSupportNotificationListener?) {
        this.notificationListener = notificationListener
        notificationData?.also(::sendOrSaveNotificationData)
    }

    /**
     * Passing null or an empty string makes MGSupport fall back to the MRGSUsers id through
     * getCurrentUserId.
     */
    override fun setCustomUserId(customUserId: String?) {
        MRGSLog.function()
        this.customUserId = customUserId
        MGSupport.getInstance().setUserId(getCurrentUserId())
    }

    override fun getCustomUserId(): String? {
        MRGSLog.function()
        return customUserId
    }

    /**
     * Requires a non-empty MRGSUsers id and does not use the custom id; the open UDID is then
     * fetched through a callback before the request is queued.
     */
    override fun requestAccountDeletion(callback: BiConsumer<MRGSMyGamesSupportTicket, MRGSError>) {
        MRGSLog.function()

        val userId: String? = MRGSUsers.getInstance().getCurrentUserId()

        if (userId.isNullOrEmpty()) {
            callback.accept(null, MRGSError(1010, "User wasn't set."))
        } else {
            MRGSDevice.getInstance()
                .getOpenUDID(Consumer { udid: String -> requestAccountDeletion(userId, udid, callback) })
        }
    }

    /**
     * Rejects a missing user with 1010 and a ticket id of zero or less with 1021, in that order,
     * before touching the map.
     */
    override fun cancelAccountDeletionRequest(ticketId: Long, callback: Consumer<MRGSError?>) {
        MRGSLog.function()

        val userId: String? = MRGSUsers.getInstance().getCurrentUserId()

        if (userId.isNullOrEmpty()) {
            callback.accept(MRGSError(1010, "User wasn't set."))
        } else if (ticketId <= 0) {
            callback.accept(MRGSError(1021, "ticketId cannot be zero or negative."))
        } else {
            var callbacks: MutableList<Consumer<MRGSError?>>?

            synchronized(cancelProfileDeletionCallbacks) {
                // Creates the list for a new ticket on first use.
                callbacks = cancelProfileDeletionCallbacks[ticketId]
                if (callbacks == null) {
                    callbacks = mutableListOf()
                    cancelProfileDeletionCallbacks[ticketId] = callbacks!!
                }

                callbacks?.also {
                    // Only the first waiter triggers the API call. For example, two cancels for
                    // ticket 5 before a reply give one cancelProfileDeletion call, and both
                    // callbacks get the same error.
                    if (it.isEmpty()) {
                        it.add(callback)
                        api.cancelProfileDeletion(userId, ticketId)
                    } else {
                        it.add(callback)
                    }
                }
            }
        }
    }

    override fun show(activity: Activity): Unit = show(activity, null as MRGSMyGamesSupportWidgetConfig?, null)

    override fun show(activity: Activity, config: MRGSMyGamesSupportWidgetConfig?): Unit =
        show(activity, config, null)

    override fun show(activity: Activity, callback: Consumer<MRGSError?>?): Unit =
        show(activity, null as MRGSMyGamesSupportWidgetConfig?, callback)

    override fun show(activity: Activity, config: MRGSMyGamesSupportWidgetConfig?, callback: Consumer<MRGSError?>?) {
        showInternal(activity, config ?: MRGSMyGamesSupportWidgetConfig.newInstance(), callback)
    }

    /**
     * Copies and clears under the lock, so a request made after this reply starts a new API call;
     * all queued callbacks receive the same ticket and error on the UI thread.
     */
    override fun onRequestAccountDeletion(ticket: MRGSMyGamesSupportTicket?, error: MRGSError?) {
        var list: List<BiConsumer<MRGSMyGamesSupportTicket, MRGSError>>

        synchronized(deleteProfileCallbacks) {
            list = deleteProfileCallbacks.toList()
            deleteProfileCallbacks.clear()

            MRGSThreadUtil.runOnUiThread(Runnable {
                for (callback in list) {
                    callback.accept(ticket, error)
                }
            })
        }
    }

    /**
     * Returns silently when nobody waits; otherwise empties the list but keeps the map entry, so
     * the next cancel for that ticket calls the API again.
     */
    override fun onCancelAccountDeletion(ticketId: Long, error: MRGSError?) {
        var enjoyers: MutableList<Consumer<MRGSError?>>?
        synchronized(cancelProfileDeletionCallbacks) {
            enjoyers = cancelProfileDeletionCallbacks[ticketId]
            if (enjoyers.isNullOrEmpty()) {
                return
            } else {
                val list: List<Consumer<MRGSError?>> = enjoyers!!.toList()
                enjoyers!!.clear()

                MRGSThreadUtil.runOnUiThread(Runnable {
                    for (enjoyer: Consumer<MRGSError?> in list) {
                        enjoyer.accept(error)
                    }
                })
            }
        }
    }

    /**
     * Runs on the UI thread and uses getCurrentUserId, so a custom id counts here; with no user
     * the count is -1 together with error 1010.
     */
    override fun checkTickets(callback: BiConsumer<Int, MRGSError?>) {
        MRGSLog.function()

        MRGSThreadUtil.runOnUiThread(Runnable {
            val userId: String? = getCurrentUserId()
            if (userId.isNullOrEmpty()) {
                callback.accept(-1, MRGSError(1010, "User wasn't set."))
            } else {
                callback.accept(MGSupport.getInstance().getUnreadTicketsCount(), null)
            }
        })
    }

    /**
     * Re-sends the resolved id to MGSupport; a non-empty custom id still takes precedence over the
     * new MRGSUsers id.
     */
    fun onMrgsUserIdChanged() {
        with(MGSupport.getInstance()) {
            setUserId(getCurrentUserId())
        }
    }

    fun clickOnNotification(notificationData: MRGSMap) {
        sendOrSaveNotificationData(notificationData)
    }

    /**
     * A custom id of "" with an MRGSUsers id of "42" gives "42"; a custom id of "abc" gives "abc".
     * The result can still be empty if MRGSUsers returns "", so callers check isNullOrEmpty.
     */
    fun getCurrentUserId(): String? = getCustomUserId().let {
        if (it.isNullOrEmpty()) {
            null
        } else {
            it
        }
    } ?: MRGSUsers.getInstance().getCurrentUserId()

    /**
     * With a listener, the page is delivered and the held data is dropped; without one, this data
     * is kept for setSupportNotificationListener.
     */
    private fun sendOrSaveNotificationData(notificationData: MRGSMap) {
        if (notificationListener != null) {
            val url: String = getUrlNotificationData(notificationData)

            MRGSLog.d("MyGamesSupport send page url: $url")
            val page: MRGSMyGamesSupportWidgetPage = MRGSMyGamesSupportWidgetPage.makeCustomPath(url)
            notificationListener?.onReceiveShowIntentForPage(page)
            this.notificationData = null
        } else {
            this.notificationData = notificationData
        }
    }

    /**
     * Reads the "url" entry as text and removes one trailing "/#", so "a/b/#" becomes "a/b", while
     * "a/b#" is left unchanged.
     */
    private fun getUrlNotificationData(notificationData: MRGSMap): String {
        val url = java.lang.String.valueOf(notificationData["url"])
        return if (url.endsWith("/#")) {
            url.removeSuffix("/#")
        } else {
            url
        }
    }

    /**
     * Coalesces concurrent deletion requests the same way cancellations are coalesced, with a
     * single deleteProfile call while callbacks are queued.
     */
    private fun requestAccountDeletion(userId: String, openUDID: String, callback: BiConsumer<MRGSMyGamesSupportTicket, MRGSError>) {
        synchronized(deleteProfileCallbacks) {
            if (deleteProfileCallbacks.isEmpty()) {
                deleteProfileCallbacks.add(callback)
                api.deleteProfile(userId, openUDID)
            } else {
                deleteProfileCallbacks.add(callback)
            }
        }
    }

    private fun showInternal(
        activity: Activity,
        config: MRGSMyGamesSupportWidgetConfig,
        callback: Consumer<MRGSError?>?
    ) {
        MRGSLog.d("$TAG#shoe activity: $activity, config: $config, callback: $callback")

        // Without a user the widget is not opened; the error reaches the caller only if a callback
        // was given.
        val userId: String? = getCurrentUserId()
        if (userId.isNullOrEmpty()) {
            if (callback != null) {
                MRGSThreadUtil.runOnUiThread(Runnable {
                    callback.accept(MRGSError(1010, "User wasn't set."))
                })
            }

            return
        }

        // The widget provider gets the MRGS config before MGSupport.show runs.
        widgetCredentialProvider.widgetConfig = config

        val widgetConfig: MGSupportWidgetConfig = MGSupportWidgetConfig().apply {
            authCode = config.authCode
            isFullscreen = config.isFullscreen
            // Only the page path is carried over; the page is rebuilt as a custom path for the
            // MGSupport widget.
            page = MGSupportWidgetPage.makeCustomPath(config.page.path)

            // Localization is set only when the config has one; otherwise the widget config keeps
            // null.
            localization = config.localization?.let { localization: MRGSMyGamesSupportLocalization ->
                MGSupportLocalization().apply {
                    setWritePermissionRationaleDialogParams(
                        localization.writePermissionRationaleTitle,
                        localization.writePermissionRationaleMessage,
                        localization.writePermissionRationaleOkButton,
                        localization.writePermissionRationaleCancelButton
                    )

                    setWritePermissionSettingsDialogParams(
                        localization.writePermissionSettingsTitle,
                        localization.writePermissionSettingsMessage,
                        localization.writePermissionSettingsSettingsButton,
                        localization.writePermissionSettingsCancelButton
                    )
                }
            }
        }

        // Any error is converted to an MRGSError with domain "game.my.support" and the same code
        // and message. A web view error also records a metric, and an error dialog is shown only
        // if the config asks for it.
        MGSupport.getInstance().show(activity, widgetConfig) { error: MGException? ->
            if (error?.code == MGSupportErrors.WEB_VIEW_ERROR.code) {
                MRGSMetrics.addMetric(
                    -18,
                    0,
                    0,
                    1
                )
            }

            if (error != null && config.isShowErrorDialog) {
                showErrorDialog(activity, config, error)
            }

            if (callback != null) {
                callback.accept(if(error == null) null else MRGSError("game.my.support", error.code, error.message ))
            }
        }
    }

    private fun showErrorDialog(activity: Activity, config: MRGSMyGamesSupportWidgetConfig, error: MGException) {
        MRGSLog.error("$TAG#showErrorDialog with error: $error")

        // The dialog is skipped for a finishing or destroyed activity, because showing a dialog on
        // it is not possible.
        if (activity.isFinishing || activity.isDestroyed) {
            MRGSLog.error("$TAG#showErrorDialog couldn't show dialog because activity is null or destroyed")
        } else {
            val builder = AlertDialog.Builder(activity).apply {
                setTitle(LocalizationUtils.getErrorDialogTitle(activity, config.localization))
                setMessage(LocalizationUtils.getErrorDialogMessage(activity, config.localization))
                // The only button just dismisses the dialog; no retry is offered.
                setPositiveButton(LocalizationUtils.getErrorDialogButton(activity, config.localization)) { d, _ ->
                    d?.dismiss()
                }
            }

            builder.create().show()
        }
    }

    private companion object {
        const val TAG = "MyGamesSupport"
    }
}
