/*
 * Answers two kinds of region check for the billing service: a boolean availability check
 * delivered through callbacks, and a richer region result returned as a Result. On the boolean
 * path, callers queue callbacks under one mutex. Only the caller that takes a second mutex runs
 * the fetch, and every queued callback is then answered on the main thread. If the fetch fails,
 * the answer falls back to a value saved in SharedPreferences. On the region path, the last result
 * is cached under lowercased country codes, and fetches are serialized by a third mutex, with the
 * cache checked again after it is acquired.
 */
package games.my.mrgs.billing.internal.mygames

import android.content.SharedPreferences
import games.my.mrgs.MRGSDevice
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.billing.MRGSMyGamesBillingRequestRegionResult
import games.my.mrgs.billing.internal.RegionAvailabilityResult
import games.my.mrgs.internal.api.HttpResponse
import games.my.mrgs.internal.api.exceptions.MRGSHttpException
import games.my.mrgs.internal.store.CountryStoreProvider
import games.my.mrgs.utils.optional.BiConsumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class MyGamesAvailabilityManager(
    private val billingApi: MyGamesBillingApi,
    private val billingPrefs: SharedPreferences
) {
    /**
     * Callbacks waiting for the boolean answer. They are added and flushed only while
     * callbackMutex is held, and handleResult empties the list after calling them.
     */
    private val pendingCallbacks = mutableListOf<BiConsumer<Boolean?, MRGSError?>>()

    /**
     * Stays null until a fetch is parsed successfully. Failed fetches never set it, so the next
     * call fetches again.
     */
    private var cachedAvailability: Boolean? = null

    private val requestMutex = Mutex()
    private val callbackMutex = Mutex()
    private val regionRequestMutex = Mutex()


    companion object {
        // Holds the last successfully fetched boolean. It is read only when a fetch or parse
        // fails.
        private const val KEY_SHARED_PREF_AVAILABILITY = "regionAvailability"
    }

    /**
     * When the in-memory value exists, the callback gets it on the main thread with no network
     * request and no queuing.
     */
    suspend fun isAvailableInCurrentRegion(callback: BiConsumer<Boolean?, MRGSError?>) {
        val availability = cachedAvailability
        if (availability != null) {
            MRGSLog.d("MyGamesAvailabilityManager Using in-memory cached availability: $availability")
            withContext(Dispatchers.Main) {
                callback.accept(availability, null)
            }
            return
        }

        tryRunAvailableRequest(callback)
    }

    private suspend fun tryRunAvailableRequest(callback: BiConsumer<Boolean?, MRGSError?>) {
        callbackMutex.lock()
        try {
            pendingCallbacks.add(callback)
        } finally {
            callbackMutex.unlock()
        }

        // A caller that finds the lock held returns at once. Its callback is already queued, so
        // the holder's handleResult answers it.
        if (requestMutex.isLocked) {
            return
        }

        requestMutex.lock()
        try {
            // A previous lock holder may have flushed the queue, including this caller's callback,
            // so no request is needed.
            if (pendingCallbacks.isEmpty()) {
                return
            }

            // An earlier holder may have filled the cache after this caller's fast-path check.
            val result = cachedAvailability
            if (result != null) {
                handleResult(result, null)
            } else {
                withContext(Dispatchers.Default) {
                    val countryCode = MRGSDevice.getInstance().country
                    // Suspends until the callback-based API answers. The pair carries either the
                    // response or the error.
                    val response = suspendCoroutine<Pair<HttpResponse?, Throwable?>> { cont ->
                        billingApi.fetchStoreInfoAsync(countryCode, null) { response, error ->
                            cont.resume(response to error)
                        }
                    }

                    handleResponse(response.first, response.second)
                }
            }

        } finally {
            requestMutex.unlock()
        }
    }

    private suspend fun handleResponse(response: HttpResponse?, error: Throwable?) {
        try {
            when {
                // The error, null-response and non-success cases all throw, so they share the
                // single fallback in the catch block.
                error != null -> throw MRGSHttpException(0, error.message ?: "Unknown error")
                response == null -> throw MRGSHttpException(
                    0,
                    "Error and Response are null, can't handle result."
                )

                !response.isSuccessful -> {
                    val statusCode = response.code()
                    val errorMessage =
                        "Couldn't request availability, cause: code -$statusCode, message -  ${response.message()}"

                    throw MRGSHttpException(statusCode, errorMessage)
                }
            }

            // A missing "response" object or "available" field throws here, which also leads to
            // the fallback.
            val body = JSONObject(response.body()!!)
            val serverResponse = body.getJSONObject("response")
            val isAvailable = serverResponse.getBoolean("available")

            cachedAvailability = isAvailable
            billingPrefs.edit()
                .putBoolean(KEY_SHARED_PREF_AVAILABILITY, isAvailable)
                .apply()

            handleResult(regionAvailable = isAvailable, error = null)

        } catch (exception: Exception) {
            // If the request fails but prefs hold true, callbacks get (true, null) with no error.
            // If nothing was ever stored, they get (false, MRGSError(HTTP code or 0, message)).
            val result = if (billingPrefs.contains(KEY_SHARED_PREF_AVAILABILITY)) {
                billingPrefs.getBoolean(KEY_SHARED_PREF_AVAILABILITY, false)
            } else {
                null
            }

            val error = if (result == null) {
                MRGSError(
                    response?.code() ?: 0,
                    exception.message
                )
            } else {
                null
            }

            handleResult(regionAvailable = result ?: false, error = error)
        }
    }

    /**
     * The flush runs while holding callbackMutex, so no callback can be added between the calls
     * and the clear. Each queued callback is therefore answered exactly once.
     */
    private suspend fun handleResult(regionAvailable: Boolean, error: MRGSError?) {
        MRGSLog.d("MyGamesAvailabilityManager Result available: $regionAvailable, error: $error")

        callbackMutex.lock()
        try {
            withContext(Dispatchers.Main) {
                pendingCallbacks.forEach { it.accept(regionAvailable, error) }
                pendingCallbacks.clear()
            }
        } finally {
            callbackMutex.unlock()
        }
    }

    /**
     * Кеш по последнему результату
     */
    @Volatile
    private var cachedRegionResult: Pair<RequestKey, RegionAvailabilityResult>? = null

    /**
     * A cached result is reused only when both codes match after lowercasing. For example, "US"
     * and "us" produce the same key.
     */
    private data class RequestKey(
        val countryCode: String?,
        val customCountryCode: String?
    )

    /**
     * Returns the stored result only when its key equals the requested one; otherwise it returns
     * null.
     */
    private fun getCachedResult(key: RequestKey): MRGSMyGamesBillingRequestRegionResult? {
        return cachedRegionResult?.takeIf { it.first == key }?.second
    }

    suspend fun requestRegionAvailability(customCountryCode: String?): Result<MRGSMyGamesBillingRequestRegionResult> {
        // Failing to get a country code is not fatal: the code becomes null and the request goes
        // ahead.
        val countryCodeResult = CountryStoreProvider.requestCountryCode()
        countryCodeResult.onFailure {
            MRGSLog.d("MRGSMyGamesBilling#requestRegionAvailability couldn't get country code, cause: $it")
        }
        val countryCode = countryCodeResult.getOrNull()

        val key = RequestKey(
            countryCode = countryCode?.countryCode?.lowercase(),
            customCountryCode = customCountryCode?.lowercase()
        )

        getCachedResult(key)?.let { cached ->
            MRGSLog.d("MRGSMyGamesBilling#requestRegionAvailability result from memory: $cached")

            return Result.success(cached)
        }

        // Serializes region fetches. A caller that waited checks the cache again, because the
        // previous holder may have stored a result for the same key.
        regionRequestMutex.lock()
        try {
            // Возможно нам не пришлось ждать и кто-то отработал за нас
            getCachedResult(key)?.let { cached ->
                MRGSLog.d("MRGSMyGamesBilling#requestRegionAvailability result from memory: $cached")

                return Result.success(cached)
            }

            // The API receives the codes as given; lowercasing is applied only to the cache key.
            val requestResult = requestRegionAvailabilityInternal(
                billingApi,
                countryCode?.countryCode,
                customCountryCode
            )

            requestResult
                .onSuccess {
                    MRGSLog.d("MRGSMyGamesBilling#requestRegionAvailability new result: $it")

                    // Only successful results are cached. The single slot means a request under a
                    // different key replaces it.
                    cachedRegionResult = key to it
                }
                .onFailure {
                    MRGSLog.error("MRGSMyGamesBilling#requestRegionAvailability failed, cause: ", it)
                }

            return requestResult
        } finally {
            regionRequestMutex.unlock()
        }
    }

    private suspend fun requestRegionAvailabilityInternal(
        api: MyGamesBillingApi,
        countryCode: String?,
        customCountryCode: String?
    ): Result<RegionAvailabilityResult> {
        // The isActive check means that if the caller was cancelled, the late callback's result is
        // dropped instead of resuming the coroutine.
        return suspendCancellableCoroutine<Result<RegionAvailabilityResult>> { cont ->
            api.fetchStoreInfoAsync(countryCode, customCountryCode) { p, e ->
                if (cont.isActive) {
                    val result: Result<RegionAvailabilityResult> = if (e != null) {
                        Result.failure(e)
                    } else {
                        try {
                            if (p == null) {
                                throw IllegalArgumentException("Required value was null.")
                            }

                            // A non-success status, a null body, or a missing "response" object
                            // all become Result.failure instead of escaping the callback.
                            if (p.isSuccessful) {
                                val response = JSONObject(p.body()!!)
                                    .getJSONObject("response")
                                Result.success(RegionAvailabilityResult(response))
                            } else {
                                val statusCode = p.code()
                                val errorMessage =
                                    "Http response error: code -$statusCode, message - ${p.message()}"
                                throw MRGSHttpException(statusCode, errorMessage)
                            }
                        } catch (exception: Exception) {
                            Result.failure(exception)
                        }
                    }
                    cont.resume(result)
                }
            }
        }
    }
}
