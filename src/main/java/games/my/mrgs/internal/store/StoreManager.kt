/*
 * Fetches the Google Play country code in the background after app start and persists it once.
 * onAppStarted launches the loop on the IO dispatcher, and onAppStopped cancels it. Setting store
 * to null is the stop signal: it happens after a non-empty code is saved, after missing-API
 * reflection errors, or when fetch reports nothing to wait for. Once store is null, later starts
 * launch nothing.
 */
package games.my.mrgs.internal.store

import android.content.Context

import games.my.mrgs.MRGSLog
import games.my.mrgs.Utils
import games.my.mrgs.internal.store.google.GoogleStore

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import validation.unwrap

internal class StoreManager constructor(context: Context) {
    private var job: Job? = null

    private val scope: CoroutineScope = CoroutineScope(
        SupervisorJob() +
                Dispatchers.Default + CoroutineName("MRGServiceStoreManager")
    )
    private var store: StoreGateway? = GoogleStore(context)

    private suspend fun updateStoresInfo() = withContext(Dispatchers.IO) {
        // Each round calls restore, then waits 5 s while fetch is true. It repeats only while
        // store is set, fetch stays true and storeName is empty. A non-empty storeName ends the
        // loop but keeps store, so the next onAppStarted tries again.
        while (true) {

            try {
                val code = store?.restore()
                if (!code.isNullOrEmpty()) {
                    Utils.putValue("billing.google.country_code", code)
                    store = null
                    break
                }
            } catch (e: Throwable) {
                val error = e.unwrap()

                MRGSLog.d("MRGServiceStoreManager couldn't get google play store country code, cause: $error")

                // These errors mean the store API is absent, so retrying is pointless for this and
                // all later starts.
                if (error is NoSuchMethodException || error is NoSuchMethodError || error is ClassNotFoundException)
                    store = null
            }

            // check if there is needed to wait current store fetching object
            store?.let { storeToFetch ->
                if (storeToFetch.fetch()) {
                    delay(5000L)
                } else {
                    store = null
                }
            }

            if (!isActive) break

            val restoreStore = store ?: break

            if (!restoreStore.fetch()) break

            if (restoreStore.storeName.isNullOrEmpty())
                continue
            else
                break
        }
    }

    fun onAppStarted() {
        // This is a fast check without the lock; the re-check inside synchronized stops two
        // concurrent callers from launching two jobs.
        if (job?.isActive == true || store == null)
            return
        synchronized(this) {
            if (job?.isActive != true) {
                if (store != null) {
                    job = scope.launch {
                        updateStoresInfo()
                    }
                }
            }
        }
    }

    fun onAppStopped() {
        // Cancellation is cooperative and takes effect at the delay or the isActive check in the
        // loop.
        job?.cancel()
        job = null
    }
}
