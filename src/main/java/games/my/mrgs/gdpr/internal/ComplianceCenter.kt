/*
 * Tracks whether the user has accepted the agreement the server supplies, and keeps that agreement
 * in sync with the server. A fetched Compliance is held in memory and also cached through
 * AgreementStorage. The getters read the in-memory value first and fall back to storage, so they
 * give answers before any fetch has finished. update fetches under a mutex, queues the callers'
 * callbacks and runs them on the main thread. If the fetch fails, a background loop retries every
 * 30 seconds until a Compliance arrives, while accepting writes the agreed version, publisher and
 * consent to storage and reports the choice to the event tracker.
 */
package games.my.mrgs.gdpr.internal

import android.content.Context
import android.util.Log
import games.my.mrgs.MRGService
import games.my.mrgs.gdpr.MRGSGDPRAcceptedAgreement
import games.my.mrgs.gdpr.MRGSGDPRAgreement
import games.my.mrgs.internal.GdprHash
import games.my.mrgs.internal.GdprPreferences
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.api.DefaultHeadersInterceptor
import games.my.mrgs.internal.api.HttpClient
import games.my.mrgs.internal.api.RetryRequestInterceptorV2
import events.EventTracker
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class ComplianceCenter(private val versionHandler: AgreementStorage, private val eventManager: EventTracker) {
    /**
     * Written from Default and IO coroutines and read from callers' threads; Volatile makes the
     * latest value visible to all of them. It stays null until a fetch succeeds.
     */
    @Volatile
    private var compliance: Compliance? = null
    /**
     * Lets only one update fetch at a time; callers waiting on the lock check for a loaded
     * Compliance before making a request of their own.
     */
    private val mutex = Mutex()
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so later update calls can
     * still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineName("MRGSGDPR"))

    /**
     * Holds the retry loop started by startUpdatePolling; onUpdated cancels it and clears it once
     * a Compliance is received.
     */
    private var updateJob: Job? = null
    /**
     * Set when the first acceptance ever recorded is version 1; onUpdated then accepts the fetched
     * version once and resets the flag.
     */
    private val firstRun = AtomicBoolean(false)
    /**
     * Callbacks waiting for the result of a pending fetch; access is guarded by synchronizing on
     * the list, and each batch is invoked once and then cleared.
     */
    private val updateCallbacks = mutableListOf<(Compliance?, Exception?) -> Unit>()
    /**
     * Built when the object is constructed; the cast throws ClassCastException if the service
     * instance is not an MRGServiceImpl.
     */
    private val api: Api = run {
        val host = (MRGService.getInstance() as MRGServiceImpl).host
        val httpClient = HttpClient.HttpClientBuilder()
            .connectTimeout(30_000, TimeUnit.MILLISECONDS)
            .readTimeout(30_000, TimeUnit.MILLISECONDS)
            .addInterceptor(RetryRequestInterceptorV2())
            .addInterceptor(DefaultHeadersInterceptor())
            .build()
        Api(host, httpClient)
    }

    fun acceptCurrentAgreement(context: Context, projectId: String, consent: Boolean) {
        // Returns early unless the current version is above the agreed one. For example, agreed 3
        // and current 3 skips, while agreed 3 and current 4 records 4.
        if (hasNewAgreementVersion(context).not()) {
            Log.d(TAG, "#acceptCurrentAgreement skipped, cause agreement already accepted")
            return
        }
        val agreementVersion = getAgreementVersion(context)
        val compliance = resolveCompliance(context)
        val publisher: String? = compliance?.publisher
        // Uses the device locale's country when no Compliance is known or it has no country.
        val country = compliance?.country ?: Locale.getDefault().country
        setAgreedVersion(context, agreementVersion, publisher, consent)
        eventManager.track(projectId, agreementVersion, country, consent)
    }

    fun getAcceptedAgreement(context: Context): MRGSGDPRAcceptedAgreement? {
        val agreedVersion = getAgreedVersion(context)
        // Storage reports -1 when nothing has been agreed, which yields null here.
        return if (agreedVersion != -1) {
            val agreedTimestamp = getAgreedTimestamp(context)
            val isConsentRequired = isConsentRequired(context)
            val publisher = getAgreedPublisher(context)
            // Uses the stored hash when one is found, otherwise the fallback value.
            val uid = GdprHash.find().orElse(GdprHash.fallback()) as String
            AcceptedAgreementImpl(
                version = agreedVersion,
                timestamp = agreedTimestamp,
                isAdvertisingConsent = isConsentRequired,
                publisher = publisher,
                uid = uid
            )
        } else {
            null
        }
    }

    fun getAgreedPublisher(context: Context): String? {
        return versionHandler.agreedPublisher(context)
    }

    fun getAgreedVersion(context: Context): Int {
        return versionHandler.agreedVersion(context)
    }

    fun getAgreement(context: Context): MRGSGDPRAgreement {
        // Never returns null: without a Compliance it wraps one built from an empty JSON object.
        return resolveCompliance(context)?.run {
            ComplianceAgreement(this)
        } ?: ComplianceAgreement(Compliance(originalJson = JSONObject()))
    }

    fun getAgreedTimestamp(context: Context): Long {
        // Once a Compliance is loaded, its agreementTime wins, and storage is read only before
        // that.
        return compliance?.run { agreementTime } ?: versionHandler.agreedTimestamp(context)
    }

    fun getAgreementVersion(context: Context): Int {
        // Same order as above: the loaded Compliance first, then the stored version.
        return compliance?.run { agreementVersion } ?: versionHandler.agreementVersion(context)
    }

    fun getCompliance(): Compliance? {
        return compliance
    }

    fun resolveCompliance(context: Context): Compliance? {
        // Memory first, then the copy cached by onUpdated; null when neither exists.
        return compliance ?: versionHandler.storedCompliance(context)
    }

    fun hasAgreed(context: Context): Boolean {
        // Only versions of 1 or higher count as agreed, so -1 and 0 mean not agreed.
        return getAgreedVersion(context) >= 1
    }

    fun hasNewAgreementVersion(context: Context): Boolean {
        val agreedVersion = getAgreedVersion(context)
        val agreementVersion = getAgreementVersion(context)
        val message = "agreedVersion: $agreedVersion, agreementVersion: $agreementVersion"
        Log.w(TAG, "hasNewAgreementVersion - $message")
        // For example, agreed 2 and current 3 gives true, while agreed 3 and current 3 gives
        // false.
        return agreementVersion > agreedVersion
    }

    fun hasNewPublisher(context: Context): Boolean {
        return hasAgreed(context).run {
            if (not()) {
                Log.d(TAG, "#hasNewPublisher return false, cause: user has never accepted agreements")
                return false
            }
            val currentCompliance = resolveCompliance(context)
            if (currentCompliance == null) {
                Log.d(TAG, "#hasNewPublisher return false, cause: compliance is null.")
                return false
            }

            Log.d(TAG, "#hasNewPublisher current compliance: $currentCompliance")
            val agreedVersion = getAgreedVersion(context)
            Log.d(TAG, "#hasNewPublisher agreedVersion: $agreedVersion")
            val agreedPublisher = getAgreedPublisher(context)
            Log.d(TAG, "#hasNewPublisher agreedPublisher: $agreedPublisher")

            // All three conditions must hold. With agreed 2 and publisher "A", a Compliance with
            // publisherAgreementVersion 3 and publisher "B" gives true; an agreed version of 1
            // always gives false.
            val result = currentCompliance.publisherAgreementVersion > agreedVersion
                    && currentCompliance.publisher != agreedPublisher
                    && agreedVersion != 1
            Log.d(TAG, "#hasNewPublisher return: $result")
            return result
        }
    }

    fun isConsentRequired(context: Context): Boolean {
        return versionHandler.isConsentRequired(context)
    }

    suspend fun onUpdated(context: Context, projectId: String, compliance: Compliance) {
        // Read before the assignment below, so the comparison uses the version from the previous
        // Compliance or from storage.
        val cachedAgreementVersion = getAgreementVersion(context)
        this.compliance = compliance
        Log.d(TAG, "#onUpdated received a new compliance: ${this.compliance}")
        updateJob?.cancel()
        updateJob = null
        // Caches only a Compliance that is not older. With cached 5, a received 4 is not stored,
        // while an equal 5 is rewritten.
        if (compliance.agreementVersion >= cachedAgreementVersion) {
            Log.d(TAG, "Cached a new agreement")
            versionHandler.cacheCompliance(context, compliance)
        }
        // After a first acceptance of version 1, this accepts the fetched version and publisher
        // once, keeping the stored consent value.
        if (firstRun.get() && hasAgreed(context)) {
            firstRun.set(false)
            Log.d(TAG, "First run, auto accept new version: $compliance")
            val newAgreementVersion = compliance.agreementVersion
            val newPublisherVersion = compliance.publisher
            val country = compliance.country
            val isConsentRequired = isConsentRequired(context)
            setAgreedVersion(context, newAgreementVersion, newPublisherVersion, isConsentRequired)
            eventManager.track(projectId, newAgreementVersion, country, isConsentRequired)
        }

        val store = GdprPreferences.get(context)
        // The server time is stored only if none is saved yet (0 or less) and the response has a
        // positive value.
        if (store.getServerTime() <= 0 && compliance.serverTime > 0) {
            store.setServerTime(compliance.serverTime)
        }
        // Queued callbacks run on the main thread and receive the Compliance just assigned.
        withContext(Dispatchers.Main) {
            synchronized(updateCallbacks) {
                updateCallbacks.forEach { it.invoke(getCompliance(), null) }
                updateCallbacks.clear()
            }
        }
    }

    fun clearAgreement(context: Context) {
        versionHandler.clear(context)
    }

    fun setAgreedVersion(context: Context, version: Int, publisher: String?, consent: Boolean?) {
        val previousAcceptedAgreement = getAcceptedAgreement(context)
        Log.d(TAG, "#setAgreedVersion previous accepted agreement: $previousAcceptedAgreement")
        // Arms the automatic acceptance in onUpdated only for a first-ever acceptance of version
        // 1.
        if (previousAcceptedAgreement == null && version == 1) {
            firstRun.set(true)
        }
        versionHandler.saveAgreement(context, version, publisher, consent)
        Log.d(TAG, "#setAgreedVersion new accepted agreement: ${getAcceptedAgreement(context)}")
    }

    private fun startUpdatePolling(context: Context, projectId: String, gdprHash: () -> String?) {
        // The check is repeated inside synchronized(this), so two failing updates cannot both
        // start a loop.
        if (compliance == null && !(updateJob?.isActive == true)) {
            synchronized(this) {
                if (compliance == null && !(updateJob?.isActive == true)) {
                    updateJob = scope.launch(Dispatchers.IO) {
                        Log.d(TAG, "#start compliance polling")
                        // The loop ends only once onUpdated has set compliance; each pass fetches
                        // again with a freshly read hash.
                        while (compliance == null) {
                            try {
                                val gdpr = gdprHash()
                                val result = api.complianceInfo(projectId, gdpr, true)
                                // Skips the result if the job was cancelled while the request was
                                // running.
                                if (isActive) {
                                    onUpdated(context, projectId, result)
                                }
                            } catch (exception: Exception) {
                                // Any failure waits 30 seconds before the next attempt.
                                delay(30_000)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The callback always runs on the main thread; if a Compliance is already loaded, it is called
     * at once without a request.
     */
    fun update(context: Context, projectId: String, callback: ((Compliance?, Exception?) -> Unit)? = null) {
        scope.launch {
            if (compliance != null) {
                withContext(Dispatchers.Main) {
                    callback?.invoke(compliance, null)
                }
                return@launch
            }
            // Registered before waiting on the mutex, so a fetch already running delivers its
            // result here too.
            callback?.let { callback ->
                synchronized(updateCallbacks) {
                    updateCallbacks.add(callback)
                }
            }
            mutex.withLock {
                // Another update may have finished while this one waited for the lock; in that
                // case the queued callbacks are flushed without a new request.
                if (compliance != null) {
                    withContext(Dispatchers.Main) {
                        synchronized(updateCallbacks) {
                            updateCallbacks.forEach { it.invoke(compliance, null) }
                            updateCallbacks.clear()
                        }
                    }
                    return@launch
                }
                try {
                    val gdprHash = GdprHash.find().orElse(null)
                    val result = api.complianceInfo(projectId, gdprHash)
                    // On success, onUpdated runs the queued callbacks itself.
                    onUpdated(context, projectId, result)
                } catch (exception: Exception) {
                    Log.e(TAG, exception.run { "#update failed, cause: $message" }, exception)
                    // Queued callbacks get null and the error now, while the polling loop keeps
                    // retrying in the background.
                    startUpdatePolling(context, projectId) { GdprHash.find().orElse(null) }
                    withContext(Dispatchers.Main) {
                        synchronized(updateCallbacks) {
                            updateCallbacks.forEach { it.invoke(null, exception) }
                            updateCallbacks.clear()
                        }
                    }
                }
            }
        }
    }

    private companion object {
        const val TAG = "MRGSGDPR"
    }
}
