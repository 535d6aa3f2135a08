package com.vk.superapp.api.dto.app

/**
 * A subscription that a mini app offers: its own [title] and [description] (null for none), the
 * [price] in votes for each [period] of days, the free [trialDuration] in days (0: no trial), the
 * days until the [nextPaymentPeriod], the [photo] and the [amount] charged after a trial.
 */
class WebSubscriptionInfo(
    val title: String?,
    val description: String?,
    val price: Int,
    val period: Int,
    val trialDuration: Int,
    val nextPaymentPeriod: Int,
    val photo: WebImage?,
    val amount: Double
)
