package games.my.mrgs.internal

import revenue.AdRevenueInfo
import games.my.mrgs.MRGService

internal object AdRevenueReporter {
    // The service is queried, but no revenue info is produced yet
    private fun getAdRevenueInfo(): AdRevenueInfo? {
        (MRGService.getInstance() as MRGServiceImpl).requestAdRevenueInfo()
        return null
    }

    fun reportAdRevenue(
        monetizationNetwork: String,
        mediationNetwork: String,
        currencyCode: String,
        adRevenue: Double,
        metadata: Map<String, Any>?
    ) {
        // Called only to trigger the service request; the null result is discarded.
        getAdRevenueInfo()
    }
}
