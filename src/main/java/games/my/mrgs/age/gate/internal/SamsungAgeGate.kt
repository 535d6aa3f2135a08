/*
 * Reads the user's age range from the Samsung Galaxy Store through a content provider call and
 * converts the returned Bundle into an MRGSAgeRangeResponse. requestAgeRange first requires an
 * installed store of a new enough version. It then calls the provider and rejects any nonzero
 * result code as an ApiException. Only after that does fillResponse map the Bundle fields, where a
 * bad field becomes null or EMPTY instead of failing the request.
 */
package games.my.mrgs.age.gate.internal

import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.age.gate.MRGSAgeRangeLegalStatus
import games.my.mrgs.age.gate.MRGSAgeRangeResponse
import games.my.mrgs.age.gate.MRGSAgeRangeResponseErrors
import games.my.mrgs.age.gate.internal.exceptions.AgeRangeApiException
import games.my.mrgs.age.gate.internal.exceptions.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

internal class SamsungAgeGate : BaseAgeGate() {
    private companion object {
        const val TAG = "MRGSSamsungAgeGate"
        const val PACKAGE_NAME = "com.samsung"

        const val SAMSUNG_STORE_PACKAGE = "com.sec.android.app.samsungapps"
        const val SAMSUNG_STORE_AGE_KEY = "com.sec.android.app.samsungapps.AccountabilityActProvider.version"

        const val RESULT_CODE = "result_code"
        const val RESULT_MESSAGE = "result_message"

        const val INSTALL_ID = "installID"
        const val USER_STATUS = "userStatus"
        const val AGE_LOWER = "ageLower"
        const val AGE_UPPER = "ageUpper"
        const val APPROVAL_DATE = "mostRecentApprovalDate"
    }

    override val storePackage: String = PACKAGE_NAME
    override val logTag: String = TAG
    override val platform: MRGSPlatform = MRGSPlatform.SAMSUNG

    override suspend fun requestAgeRange(context: Context): MRGSAgeRangeResponse = withContext(Dispatchers.Default) {
        // Runs before the provider call, so a missing or outdated store fails with a specific
        // AgeRangeApiException code.
        checkStoreVersion(context)

        val cr: ContentResolver = context.contentResolver
        val uri = Uri.parse("content://com.sec.android.app.samsungapps.provider.ASAA/settings")
        val response = cr.call(uri, "getAgeSignalResult", null, null)
            ?: requireNotNull(null) { "Couldn't request age range, cause: response is null" }
        // A missing result_code reads as 1 and counts as failure; only an explicit 0 continues.
        val code = response.getInt(RESULT_CODE, 1) // error by default
        if (code != 0) {
            throw ApiException(code, response.getString(RESULT_MESSAGE, "unknown error"))
        }
        AgeRangeResponse { fillResponse(response, this) }
    }

    private fun fillResponse(
        response: Bundle,
        builder: AgeRangeResponse.Builder
    ) {
        builder.apply {
            installId = response.getString(INSTALL_ID)
            // A missing status reads as an empty string and, like any unrecognised value, maps to
            // EMPTY.
            legalStatus = when (response.getString(USER_STATUS, "")) {
                "SUPERVISED" -> MRGSAgeRangeLegalStatus.SUPERVISED
                "VERIFIED" -> MRGSAgeRangeLegalStatus.VERIFIED
                "SUPERVISED_APPROVAL_PENDING" -> MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_PENDING
                "UNKNOWN" -> MRGSAgeRangeLegalStatus.UNKNOWN
                "SUPERVISED_APPROVAL_DENIED" -> MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_DENIED
                else -> MRGSAgeRangeLegalStatus.EMPTY
            }
            // Ages arrive as strings; a missing or non-numeric value, such as the empty default,
            // becomes null.
            ageLower = response.getString(AGE_LOWER, "").toIntOrNull()
            ageUpper = response.getString(AGE_UPPER, "").toIntOrNull()
            mostRecentApprovalDate = response.getString(APPROVAL_DATE, null)?.let { date ->
                try {
                    // A new formatter is built for each call; it parses the date as midnight UTC
                    // and keeps epoch milliseconds.
                    val df = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    df.timeZone = TimeZone.getTimeZone("UTC")
                    df.parse(date)?.time
                } catch (e: Exception) {
                    MRGSLog.error(
                        "MRGSDSamsungAgeGate couldn't parse $date as '$APPROVAL_DATE', cause: ",
                        e,
                    )
                    // A malformed date is logged and leaves mostRecentApprovalDate null rather
                    // than failing the request.
                    null
                }
            }
        }
    }

    private fun checkStoreVersion(context: Context) {
        try {
            val appInfo = context.packageManager.getApplicationInfo(
                SAMSUNG_STORE_PACKAGE,
                PackageManager.GET_META_DATA,
            )
            // With no metadata the let is skipped, and a missing key reads as 0; both reach the
            // outdated throw, and only a value of 1 or more returns normally.
            appInfo.metaData?.getFloat(SAMSUNG_STORE_AGE_KEY, 0f)?.let {
                if (it >= 1f) return
            }
            throw AgeRangeApiException(
                code = MRGSAgeRangeResponseErrors.PLAY_STORE_VERSION_OUTDATED.code,
                message = "Samsung Galaxy Store version must be 4.6.03.1 or higher",
            )
        } catch (e: PackageManager.NameNotFoundException) {
            // getApplicationInfo throws NameNotFoundException when the store package is not
            // installed, reported with the PLAY_STORE_NOT_FOUND code.
            throw AgeRangeApiException(
                code = MRGSAgeRangeResponseErrors.PLAY_STORE_NOT_FOUND.code,
                message = "Samsung Galaxy Store is not found: ${e.message}",
            )
        }
    }
}
