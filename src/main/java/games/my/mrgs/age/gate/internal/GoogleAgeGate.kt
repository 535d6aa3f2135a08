/*
 * Gets the user's age range from the Play Age Signals API and maps the result into an
 * MRGSAgeRangeResponse. requestAgeRange turns the callback-based Task into a suspend call: the
 * success listener maps status codes and age bounds, and the failure listener rethrows the error.
 * A single AgeSignalsManager is created lazily and reused across calls.
 */
package games.my.mrgs.age.gate.internal

import android.content.Context
import com.google.android.gms.common.api.ApiException as GmsApiException
import com.google.android.play.agesignals.AgeSignalsManager
import com.google.android.play.agesignals.AgeSignalsManagerFactory
import com.google.android.play.agesignals.AgeSignalsRequest
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.age.gate.MRGSAgeRangeLegalStatus
import games.my.mrgs.age.gate.MRGSAgeRangeResponse
import games.my.mrgs.age.gate.internal.exceptions.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

internal class GoogleAgeGate : BaseAgeGate() {
    private companion object {
        const val TAG = "MRGSGoogleAgeGate"
        const val PACKAGE_NAME = "com.google"
    }

    override val storePackage: String = PACKAGE_NAME
    override val logTag: String = TAG
    override val platform: MRGSPlatform = MRGSPlatform.ANDROID

    /**
     * Volatile so the unlocked first read in getSignalsManager sees a manager published by another
     * thread.
     */
    @Volatile
    private var signalsManager: AgeSignalsManager? = null

    override suspend fun requestAgeRange(context: Context): MRGSAgeRangeResponse = withContext(Dispatchers.Default) {
        // Every resume is guarded by isActive, so nothing is delivered after the coroutine was
        // cancelled or already resumed.
        suspendCancellableCoroutine { continuation ->
            runCatching {
                getSignalsManager(context).checkAgeSignals(AgeSignalsRequest.builder().build())
                    .addOnSuccessListener { result ->
                        val response = AgeRangeResponse {
                            // Age Signals user status codes
                            legalStatus = when (result.userStatus()) {
                                // Any code outside zero to four, for example five, falls through
                                // to EMPTY.
                                0 -> MRGSAgeRangeLegalStatus.VERIFIED
                                1 -> MRGSAgeRangeLegalStatus.SUPERVISED
                                2 -> {
                                    MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_PENDING
                                }
                                3 -> {
                                    MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_DENIED
                                }
                                4 -> MRGSAgeRangeLegalStatus.UNKNOWN
                                else -> MRGSAgeRangeLegalStatus.EMPTY
                            }
                            installId = result.installId()
                            ageLower = result.ageLower()
                            ageUpper = result.ageUpper()
                            // Stored as epoch milliseconds, or null when the result has no
                            // approval date.
                            mostRecentApprovalDate = result.mostRecentApprovalDate()?.time
                        }
                        if (continuation.isActive) {
                            continuation.resume(response)
                        }
                    }
                    .addOnFailureListener { e ->
                        val cause = e.message ?: "unknown error"
                        // A Play services ApiException becomes the module's ApiException with the
                        // same status code and the message, or "unknown error" when the message is
                        // null; other errors pass through unchanged.
                        val error = when (e) {
                            is GmsApiException -> ApiException(e.statusCode, cause)
                            else -> e
                        }
                        if (continuation.isActive) {
                            continuation.resumeWithException(error)
                        }
                    }
            }.onFailure { cause ->
                if (continuation.isActive) {
                    // Catches synchronous throws, such as from creating the manager or starting
                    // the request, which happen before any listener is attached.
                    continuation.resumeWithException(cause)
                }
            }
        }
    }

    /**
     * Double-checked locking: the outer check skips the lock once a manager exists, and the inner
     * check keeps two threads from both creating one.
     */
    fun getSignalsManager(context: Context): AgeSignalsManager =
        signalsManager ?: synchronized(this) {
            signalsManager ?: AgeSignalsManagerFactory.create(context).also { signalsManager = it }
        }
}
