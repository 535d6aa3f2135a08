package games.my.mrgs.internal.store

/** The country of the user's store account, and the store that told it. */
class StoreCountryCode internal constructor(
    internal val storeId: StoreId,
    val countryCode: String,
) {
    override fun toString(): String = "StoreCountryCode(storeId=$storeId, countryCode=$countryCode)"
}
