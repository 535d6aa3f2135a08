package ru.rustore.sdk.pay.internal

/** Subscription terms of a product; the products API sends none yet. */
internal class SubscriptionInfo
