package games.my.support.internal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import games.my.support.MGException
import games.my.support.MGSupport
import games.my.support.MGSupportParams
import games.my.support.MGSupportWidgetConfig
import games.my.support.function.Consumer
import games.my.support.internal.bridge.CentrifugeCredentialProviderBridge
import games.my.support.internal.bridge.WidgetCredentialProviderBridge
import games.my.support.internal.ui.support.MyGamesSupportActivity
import games.my.support.provider.MGCentrifugeCredentialProvider
import games.my.support.provider.MGProvider
import games.my.support.provider.MGWidgetCredentialProvider
import java.util.concurrent.ConcurrentHashMap

/**
 * The support SDK: keeps the user and the credential providers, opens the widget and tracks the
 * user's unread tickets once the app's first activity has started.
 */
class MGSupportImpl : MGSupport() {
    internal lateinit var context: Context
    internal lateinit var projectId: String
    internal var params = MGSupportParams()

    /** The widget's URL builder on the server's host, made once the params are known. */
    internal val credentialProviderHolder = lazy { AuthUrlBuilder(params.host) }
    internal val eventLoggerHolder = lazy { Logger2.apply { isEnabled = params.debuggable } }
    internal val credentialProvider: AuthUrlBuilder get() = credentialProviderHolder.value

    /** Credential providers under the provider type they serve. */
    internal val providers = ConcurrentHashMap<Class<*>, MGProvider<*>>()

    @Volatile
    internal var widgetOpen = false

    @Volatile
    private var initialized = false

    @Volatile
    private var currentUserId: String? = null

    @Volatile
    private var unreadCount = 0
    private var listener: OnUnreadTicketsChangedListener? = null
    private var ticketManager: TicketManager? = null

    override fun initialize(context: Context, projectId: String) = initialize(context, projectId, MGSupportParams())

    override fun initialize(context: Context, projectId: String, params: MGSupportParams) {
        if (initialized) return
        this.context = context.applicationContext
        this.projectId = projectId
        this.params = params
        eventLoggerHolder.value
        initialized = true
        val host = ComponentHost.getInstance() as LifecycleHost
        host.service = ServiceHolder(this)
        // Started at once when the app is already in the foreground.
        if (host.activityCount.get() > 0) start()
    }

    override fun isInitialized(): Boolean = initialized

    override fun setUserId(userId: String?) {
        if (userId == currentUserId) return
        currentUserId = userId
        unreadCount = 0
        ticketManager?.let { manager ->
            manager.stop()
            manager.userId = userId
            userId?.let(manager::startTracking)
        }
    }

    override fun getUserId(): String? = currentUserId

    override fun <T> registerProvider(provider: MGProvider<T>): Boolean {
        @Suppress("UNCHECKED_CAST")
        when (provider) {
            is MGWidgetCredentialProvider -> providers[MGWidgetCredentialProvider::class.java] =
                WidgetCredentialProviderBridge(provider as MGProvider<MGWidgetCredentialProvider.Credential>)
            is MGCentrifugeCredentialProvider -> providers[MGCentrifugeCredentialProvider::class.java] =
                CentrifugeCredentialProviderBridge(provider as MGProvider<MGCentrifugeCredentialProvider.Credential>)
            else -> return false
        }
        return true
    }

    override fun show(activity: Activity) = show(activity, MGSupportWidgetConfig(), null)

    override fun show(activity: Activity, widgetConfig: MGSupportWidgetConfig) = show(activity, widgetConfig, null)

    override fun show(activity: Activity, onError: Consumer<MGException>?) = show(activity, MGSupportWidgetConfig(), onError)

    override fun show(activity: Activity, widgetConfig: MGSupportWidgetConfig, onError: Consumer<MGException>?) {
        widgetOpen = true
        val params = Bundle().apply {
            putParcelable("support.callback", ErrorReporter(this@MGSupportImpl, onError))
            putParcelable("support.widget_config", widgetConfig)
        }
        activity.startActivity(Intent(activity, MyGamesSupportActivity::class.java).putExtra("params", params))
    }

    override fun getUnreadTicketsCount(): Int = unreadCount

    override fun setOnUnreadTicketsChangedListener(listener: OnUnreadTicketsChangedListener?) {
        this.listener = listener
    }

    /** Starts tracking the current user's tickets (on the app's first activity start). */
    fun start() {
        if (!initialized) return
        val manager = ticketManager ?: ConnectionFactory(this)().also { ticketManager = it }
        manager.userId = currentUserId
        currentUserId?.let(manager::startTracking)
    }

    /** One extra check of the count once the widget is closed. */
    internal fun refreshUserTickets() {
        if (!widgetOpen) ticketManager?.checkTickets()
    }

    internal fun onCentrifugeCredentialRequested(callback: Consumer<MGCentrifugeCredentialProvider.Credential>) {
        val provider = providers[MGCentrifugeCredentialProvider::class.java] as? MGCentrifugeCredentialProvider
        if (provider == null) callback.accept(null) else provider.onRequested(callback)
    }

    internal fun onUnreadTicketsChanged(userId: String?, count: Int) {
        if (userId != currentUserId) return
        unreadCount = count
        ThreadUtils2.runOnMainThread2 { listener?.onUnreadTicketsChanged(userId, count) }
    }
}
