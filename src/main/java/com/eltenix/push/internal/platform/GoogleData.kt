package com.eltenix.push.internal.platform

/** Result of the search for Google Play services. */
internal sealed class GoogleData {
    object GoogleServicesIsFound : GoogleData()

    class GoogleServicesNotFound(val message: String, val exception: Throwable?) : GoogleData()
}
