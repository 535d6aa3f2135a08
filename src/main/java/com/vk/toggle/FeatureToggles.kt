package com.vk.toggle

import io.reactivex.rxjava3.core.Observable

/**
 * Feature toggles: each a key, whether it is on and its value, fetched as a set from an update source.
 */
object FeatureToggles {

    class Feature(val key: String, val enabled: Boolean, val value: String?)

    /** The toggles of one fetch, with its version. */
    class FeatureSet(val version: Int, val features: List<Feature>)

    fun interface FeatureUpdateSource {
        /** The toggles now set for the keys of [features]. */
        fun fetchUpdates(features: FeatureSet): Observable<FeatureSet>
    }
}
