package com.vk.superapp.multiaccount.impl

import com.vk.registration.funnels.RegistrationFunnelsTracker
import com.vk.stat.sak.scheme.SchemeStatSak.TypeMultiaccountsItem
import com.vk.superapp.multiaccount.api.MultiAccountApi
import com.vk.superapp.multiaccount.api.MultiAccountData2
import io.reactivex.rxjava3.core.Observable

/** The multi-account events over the device's accounts ([data]); the statistics go to the registration funnel. */
class MultiAccountApiImpl(private val data: MultiAccountData2) : MultiAccountApi {

    override fun events(): Observable<List<com.vk.superapp.multiaccount.api.MultiAccountUser>> = Observable.fromCallable { data.users() }

    override fun trackSwitch(event: MultiAccountApi.AccountSwitchEvent) = RegistrationFunnelsTracker.trackMultiaccounts(
        event.screen,
        TypeMultiaccountsItem(event.type, event.source.value, event.dest.value, event.accountsBefore, event.accountsAfter.size, event.success)
    )

    override fun trackAccountEvent(event: MultiAccountApi.AccountEvent) =
        RegistrationFunnelsTracker.trackUserEvent(event.screen, event.type, event.fields.filterNotNull(), event.userId.value)
}
