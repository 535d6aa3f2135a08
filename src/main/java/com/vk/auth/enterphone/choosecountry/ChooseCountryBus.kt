package com.vk.auth.enterphone.choosecountry

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * The countries that the user picks from the country list, for the phone screen that asked.
 */
class ChooseCountryBus {
    private val subject = PublishSubject.create<Any>()

    val events: Observable<Any> get() = subject

    fun post(country: Country) = subject.onNext(country)
}

val chooseCountryBus = ChooseCountryBus()
