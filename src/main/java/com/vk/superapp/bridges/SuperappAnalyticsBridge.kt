package com.vk.superapp.bridges

/** Where the kit's analytics go. */
interface SuperappAnalyticsBridge {
    // The tracker's id of this device; with analytics off there is none.
    fun getTrackerId(context: android.content.Context): io.reactivex.rxjava3.core.Single<String> =
        io.reactivex.rxjava3.core.Single.error(IllegalStateException("Analytics are off"))
}
