/*
 * Keeps the store gateways that could be created and asks the one matching a platform for its
 * country code. init must run before requestCountryCode is called without a platform, because
 * targetPlatform is lateinit. Errors are returned as Result.failure, with their cause unwrapped,
 * rather than thrown.
 */
package games.my.mrgs.internal.store

import android.content.Context

import games.my.mrgs.MRGSPlatform
import games.my.mrgs.Utils
import games.my.mrgs.internal.store.google.GoogleStore
import games.my.mrgs.internal.utils.requireNotEmpty

import validation.unwrap

object CountryStoreProvider {

    private val stores = mutableListOf<StoreGateway>()
    private lateinit var targetPlatform: MRGSPlatform


    fun init(context: Context, targetPlatform: MRGSPlatform) {
        this.targetPlatform = targetPlatform

        // If GoogleStore construction throws, the error is swallowed and the list stays empty.
        // Every later request then returns NoSupportedStoreException.
        runCatching { stores.add(GoogleStore(context)) } // create google store
    }

    suspend fun requestCountryCode(platform: MRGSPlatform? = null): Result<StoreCountryCode> {
        val refPlatform = platform ?: targetPlatform

        val store = stores.find { it.id.targetPlatform == refPlatform }
            ?: return Result.failure(NoSupportedStoreException("No supported store for platform $refPlatform"))

        return try {
            val storeId = store.id
            val code = store.restore().requireNotEmpty()
            if (storeId == StoreId.GOOGLE_PLAY_STORE) {
                // Only a Google Play code is also persisted, under the same key StoreManager
                // writes.
                Utils.putValue("billing.google.country_code", code)
            }
            Result.success(StoreCountryCode(storeId, code))
        } catch (e: Throwable) {
            Result.failure(e.unwrap())
        }
    }
}
