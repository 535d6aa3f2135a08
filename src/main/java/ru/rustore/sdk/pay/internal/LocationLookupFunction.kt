/*
 * Turns an optional location into a reactive lookup: a geocoder request limited by a one-second
 * timeout, or a fixed no-location result when the location is null.
 */
package ru.rustore.sdk.pay.internal

import android.location.Location

import java.util.concurrent.TimeUnit

import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.timeout

internal class LocationLookupFunction(
    private val source: LocationDataSource,
) : (Location?) -> Single<*> {

    override operator fun invoke(location: Location?): Single<*> {
        return location?.let {
            Single.create(
                GeocoderRequest(
                    source.geocoderDataSource,
                    it.latitude,
                    it.longitude
                )
            ).timeout(1000, TimeUnit.MILLISECONDS)
        } ?: Single.from(NoLocationResultProvider)
    }
}
