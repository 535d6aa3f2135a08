package com.vk.registration.funnels

import com.vk.stat.sak.scheme.SchemeStatSak
import com.vk.stat.sak.scheme.SchemeStatSak.EventScreen
import com.vk.stat.sak.scheme.SchemeStatSak.RegistrationFieldItem
import com.vk.stat.sak.scheme.SchemeStatSak.TypeRegistrationItem
import com.vk.stat.sak.scheme.SchemeStatSak.TypeRegistrationItem.EventType
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * Follows the user through the sign-in and registration screens and emits the funnel's events on
 * [events]. Tracking is enabled while something observes them.
 */
object RegistrationFunnelsTracker {

    enum class Kind { TRANSITION, SCREEN_OPEN, SCREEN_EVENT, SCREEN_FIELDS, SCREEN_ERROR, EVENT }

    /**
     * One funnel event: on [screen], reached from [screenFrom]; [item] is set for registration events.
     */
    data class Event(
        val kind: Kind,
        val screen: EventScreen?,
        val screenFrom: EventScreen?,
        val fields: List<RegistrationFieldItem>,
        val item: TypeRegistrationItem? = null,
        val isTargetScreen: Boolean = false,
        // The user the event is about, and a multi-account event's item
        val userId: Long? = null,
        val multiaccountsItem: SchemeStatSak.TypeMultiaccountsItem? = null
    )

    private val subject = PublishSubject.create<Event>()

    val events: Observable<Event> = subject

    @Volatile
    private var currentScreen: EventScreen? = null

    @Volatile
    private var currentFields: List<RegistrationFieldItem> = emptyList()

    @Volatile
    private var hiddenFields: List<RegistrationFieldItem> = emptyList()

    fun isEnabled(): Boolean = subject.hasObservers()

    /** Whether the funnel is followed at all. */
    fun isFunnelActive(): Boolean = isEnabled()

    /** Whether the funnel has reached a screen since it (re)started. */
    fun isFunnelStarted(): Boolean = currentScreen != null

    fun trackScreen(screen: EventScreen) = sendScreenEvent(screen, null)

    fun trackFields(screen: EventScreen, fields: List<RegistrationFieldItem>) = sendScreenWithFields(screen, null, fields)

    /** A move from [screenFrom] to [screenTo]; a null [screenTo] keeps the funnel on its screen. */
    fun trackTransition(screenFrom: EventScreen?, screenTo: EventScreen?) =
        emit(Event(Kind.TRANSITION, screenTo ?: currentScreen, screenFrom, emptyList()))

    fun currentFields(): List<RegistrationFieldItem> = currentFields

    fun hiddenFields(): List<RegistrationFieldItem> = hiddenFields

    /**
     * Starts the funnel over: no screen and no fields.
     */
    fun reset() {
        currentScreen = null
        currentFields = emptyList()
        hiddenFields = emptyList()
    }

    /**
     * Moves the funnel to [toScreen]; a null [fromScreen] means the screen the funnel is on.
     */
    fun sendScreenTransition(
        fromScreen: EventScreen?,
        toScreen: EventScreen,
        fields: List<RegistrationFieldItem>? = null,
        isTargetScreen: Boolean = false
    ) {
        val from = fromScreen ?: currentScreen
        currentScreen = toScreen
        currentFields = fields.orEmpty()
        emit(Event(Kind.TRANSITION, toScreen, from, currentFields, isTargetScreen = isTargetScreen))
    }

    /**
     * Reports the fields of [screen] without moving the funnel.
     */
    fun sendScreenWithFields(screen: EventScreen, screenFrom: EventScreen?, fields: List<RegistrationFieldItem>?) {
        currentFields = fields.orEmpty()
        emit(Event(Kind.SCREEN_FIELDS, screen, screenFrom, currentFields))
    }

    fun sendScreenWithList(screen: EventScreen, fields: ArrayList<RegistrationFieldItem>) =
        sendScreenWithFields(screen, null, fields)

    /**
     * Reports that [screen] was opened without a transition; its fields are kept as hidden fields.
     */
    fun sendScreenOpen(screen: EventScreen, screenFrom: EventScreen?, fields: List<RegistrationFieldItem>? = null) {
        hiddenFields = fields.orEmpty()
        emit(Event(Kind.SCREEN_OPEN, screen, screenFrom, hiddenFields))
    }

    fun sendScreenEvent(screen: EventScreen, screenFrom: EventScreen?) =
        emit(Event(Kind.SCREEN_EVENT, screen, screenFrom, emptyList()))

    fun sendScreenError(screen: EventScreen?, fields: List<RegistrationFieldItem>?, type: EventType) =
        emit(Event(Kind.SCREEN_ERROR, screen ?: currentScreen, null, fields.orEmpty(), TypeRegistrationItem(type, fields)))

    /**
     * A registration event on the screen the funnel is on.
     */
    fun trackEvent(type: EventType, fields: List<RegistrationFieldItem>? = null, code: Long? = null) =
        emit(Event(Kind.EVENT, currentScreen, null, fields.orEmpty(), TypeRegistrationItem(type, fields, code)))

    private fun emit(event: Event) {
        subject.onNext(event)
    }

    // The sign-in session that the funnel's events belong to
    @Volatile
    var sid: String? = null
        private set

    fun updateSid(sid: String?) {
        this.sid = sid
    }

    // A registration event about the user [userId], on [screen] or, where it is null, on the funnel's screen
    fun trackUserEvent(screen: EventScreen?, type: EventType, fields: List<RegistrationFieldItem>?, userId: Long) =
        emit(Event(Kind.EVENT, screen ?: currentScreen, null, fields.orEmpty(), TypeRegistrationItem(type, fields), userId = userId))

    // A multi-account event (a switch, an added account) on [screen]
    fun trackMultiaccounts(screen: EventScreen, item: SchemeStatSak.TypeMultiaccountsItem) =
        emit(Event(Kind.EVENT, screen, null, emptyList(), userId = item.sourceUserId, multiaccountsItem = item))
}
