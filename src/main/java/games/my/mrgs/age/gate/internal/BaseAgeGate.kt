/*
 * Defines a store age gate and the static entry point that runs one of them. forPlatform picks a
 * subclass for the platform. The request then runs in a background coroutine, and the result moves
 * to the main thread, where it is passed to the callback. Subclasses can share queryAgeData, which
 * reads one cursor row, turns a non-zero status into an ApiException and maps the columns into an
 * AgeRangeResponse.
 */
package games.my.mrgs.age.gate.internal

import android.content.Context
import android.net.Uri
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.age.gate.MRGSAgeGateErrors
import games.my.mrgs.age.gate.MRGSAgeRangeLegalStatus
import games.my.mrgs.age.gate.MRGSAgeRangeResponse
import games.my.mrgs.age.gate.MRGSAgeRangeResponseErrors
import games.my.mrgs.age.gate.internal.exceptions.ApiException
import games.my.mrgs.utils.optional.BiConsumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One store's age gate, and the facade that picks the gate for the game's platform:
 * requestAgeRange(context, platform, callback) answers on the main thread with the range or an error.
 */
abstract class BaseAgeGate {
    internal abstract val storePackage: String
    internal abstract val logTag: String
    internal abstract val platform: MRGSPlatform

    internal abstract suspend fun requestAgeRange(context: Context): MRGSAgeRangeResponse

    /**
     * Reads a store's age data from its content provider. The row has the columns responseStatus (0 is
     * success), userStatus (a MRGSAgeRangeLegalStatus name), installId, ageLower, ageUpper and
     * mostRecentApprovalDate (epoch ms); a missing provider is PLAY_STORE_NOT_FOUND.
     */
    internal fun queryAgeData(context: Context, platform: MRGSPlatform, uri: (Uri.Builder) -> Unit): MRGSAgeRangeResponse {
        // The caller's lambda fills in an empty Uri.Builder with the scheme, authority, path and
        // any query, and the result is the URI that gets queried.
        val target = Uri.Builder().also(uri).build()
        MRGSLog.d("$logTag querying $target for $platform")
        val cursor = context.contentResolver.query(target, null, null, null, null)
            ?: throw ApiException(MRGSAgeRangeResponseErrors.PLAY_STORE_NOT_FOUND.code, "No age data provider at $target")
        // use() closes the cursor on every exit, including each throw below.
        cursor.use {
            // If a provider exists but returns no rows, that is INTERNAL_ERROR, not
            // PLAY_STORE_NOT_FOUND.
            if (!it.moveToFirst()) {
                throw ApiException(MRGSAgeRangeResponseErrors.INTERNAL_ERROR.code, "Empty age data from $target")
            }
            // Returns null for a missing column (index -1) or an SQL NULL. All columns are read as
            // strings and then parsed.
            fun string(column: String): String? =
                it.getColumnIndex(column).takeIf { index -> index >= 0 && !it.isNull(index) }?.let(it::getString)
            // A missing or non-numeric status becomes the UNKNOWN code, which then goes through
            // the same check as a store code. For example, "0" passes and "7" throws
            // ApiException(7).
            val status = string("responseStatus")?.toIntOrNull() ?: MRGSAgeRangeResponseErrors.UNKNOWN.code
            if (status != 0) {
                throw ApiException(status, "Store answered $status")
            }
            return AgeRangeResponse {
                // Matches the enum name exactly, case included. Any other value, or null, becomes
                // EMPTY.
                legalStatus = MRGSAgeRangeLegalStatus.entries.firstOrNull { s -> s.name == string("userStatus") }
                    ?: MRGSAgeRangeLegalStatus.EMPTY
                installId = string("installId")
                // A non-numeric age gives null instead of throwing.
                ageLower = string("ageLower")?.toIntOrNull()
                ageUpper = string("ageUpper")?.toIntOrNull()
                mostRecentApprovalDate = string("mostRecentApprovalDate")?.toLongOrNull()
            }
        }
    }

    companion object {
        /**
         * The scope lives as long as the process and runs on the Default dispatcher, so provider
         * queries stay off the main thread. Because of the SupervisorJob, one failed request does
         * not cancel later ones.
         */
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

        /**
         * The when covers every platform, so adding a value to MRGSPlatform will not compile until
         * it gets a branch here.
         */
        internal fun forPlatform(platform: MRGSPlatform): BaseAgeGate = when (platform) {
            MRGSPlatform.ANDROID -> GoogleAgeGate()
            MRGSPlatform.SAMSUNG -> SamsungAgeGate()
            MRGSPlatform.AMAZON -> AmazonAgeGate()
        }

        /** Store errors keep their code; anything else is INTERNAL_ERROR. */
        @JvmStatic
        fun requestAgeRange(context: Context, platform: MRGSPlatform, callback: BiConsumer<MRGSAgeRangeResponse?, MRGSError?>) {
            val gate = forPlatform(platform)
            scope.launch {
                // Passing the application context means the coroutine holds no Activity.
                // runCatching turns any throw into a failed Result.
                val result = runCatching { gate.requestAgeRange(context.applicationContext) }
                // Both outcomes are delivered on the main thread.
                withContext(Dispatchers.Main) {
                    result.fold(
                        onSuccess = { callback.accept(it, null) },
                        onFailure = { e ->
                            MRGSLog.error("${gate.logTag} couldn't get the age range, cause: ", e)
                            val error = if (e is ApiException) MRGSError("MRGSAgeGate", e.code, e.message)
                            else MRGSError("MRGSAgeGate", MRGSAgeGateErrors.INTERNAL_ERROR.code, e.message ?: MRGSAgeGateErrors.INTERNAL_ERROR.message)
                            callback.accept(null, error)
                        },
                    )
                }
            }
        }
    }
}
