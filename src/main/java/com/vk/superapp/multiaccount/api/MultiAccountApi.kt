package com.vk.superapp.multiaccount.api

import com.vk.dto.common.id.UserId
import com.vk.stat.sak.scheme.SchemeStatSak.EventScreen
import com.vk.stat.sak.scheme.SchemeStatSak.RegistrationFieldItem
import com.vk.stat.sak.scheme.SchemeStatSak.TypeMultiaccountsItem
import com.vk.stat.sak.scheme.SchemeStatSak.TypeRegistrationItem
import com.vk.superapp.sessionmanagment.api.domain.SessionInfo
import io.reactivex.rxjava3.core.Observable

/** The multi-account events: the device's accounts read again, and the switch and account statistics. */
interface MultiAccountApi {
    /** Emits the accounts signed in on this device once they are read again. */
    fun events(): Observable<List<MultiAccountUser>>

    fun trackSwitch(event: AccountSwitchEvent)

    fun trackAccountEvent(event: AccountEvent)

    /** A switch ([type]) from [source] to [dest], with the sessions before and after it. */
    class AccountSwitchEvent(
        val type: TypeMultiaccountsItem.EventType,
        val screen: EventScreen,
        val source: UserId,
        val dest: UserId,
        val accountsBefore: Int,
        val accountsAfter: List<SessionInfo>,
        val success: Boolean
    )

    /** [type] about the account [userId] on [screen] (null: the funnel's screen), with [fields] (nulls dropped). */
    class AccountEvent(
        val screen: EventScreen?,
        val type: TypeRegistrationItem.EventType,
        val userId: UserId,
        val fields: List<RegistrationFieldItem?>
    ) {
        constructor(screen: EventScreen?, type: TypeRegistrationItem.EventType, userId: UserId, field: RegistrationFieldItem?) :
            this(screen, type, userId, listOf(field))
    }
}
