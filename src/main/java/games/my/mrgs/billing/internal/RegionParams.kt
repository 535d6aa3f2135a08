/*
 * Region request params built through a builder. The params keep a reference to the builder
 * instead of copying its values. This means updateStoreCountryCode on the builder after build()
 * changes what the built params return.
 */
package games.my.mrgs.billing.internal

import games.my.mrgs.billing.MRGSMyGamesBillingRequestRegionParams

internal class RegionParams(builder: RegionParamsBuilder) : MRGSMyGamesBillingRequestRegionParams() {
    private val builder: RegionParamsBuilder

    class RegionParamsBuilder : MRGSMyGamesBillingRequestRegionParams.Builder() {
        private var storeCountryCode: String? = null
        /**
         * Each call makes new params that all share this same builder.
         */
        override fun build(): MRGSMyGamesBillingRequestRegionParams {
            return RegionParams(this)
        }

        override fun setStoreCountryCode(storeCountryCode: String?): MRGSMyGamesBillingRequestRegionParams.Builder {
            this.storeCountryCode = storeCountryCode
            return this
        }

        fun getStoreCountryCode(): String? {
            return storeCountryCode
        }

        /**
         * Unlike the setter, this returns nothing and is not part of the base builder's API.
         */
        fun updateStoreCountryCode(storeCountryCode: String?) {
            this.storeCountryCode = storeCountryCode
        }

    }

    override fun getStoreCountryCode(): String? {
        return builder.getStoreCountryCode()
    }

    init {
        this.builder = builder
    }
}
