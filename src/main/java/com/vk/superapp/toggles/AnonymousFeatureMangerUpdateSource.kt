/*
 * Asks the account API for toggles matching the requested feature keys and repackages the reply as
 * a FeatureSet, with a new random integer as its first argument.
 */
package com.vk.superapp.toggles

import com.vk.superapp.bridges.SuperappBridges
import com.vk.toggle.FeatureToggles.Feature
import com.vk.toggle.FeatureToggles.FeatureSet
import com.vk.toggle.FeatureToggles.FeatureUpdateSource
import io.reactivex.rxjava3.core.Observable
import kotlin.random.Random

internal class AnonymousFeatureMangerUpdateSource : FeatureUpdateSource {
    override fun fetchUpdates(features: FeatureSet): Observable<FeatureSet> =
        SuperappBridges.api().account.getToggles(features.features.map { it.key }).toObservable().map {
            // Every toggle in the reply becomes a Feature with its key, enabled flag and value;
            // none are dropped or filtered against the request.
            val mapNotNull = it.toggles.map {
                Feature(it.key, it.enabled, it.value)
            }

            FeatureSet(Random.nextInt(), mapNotNull)
        }
}
