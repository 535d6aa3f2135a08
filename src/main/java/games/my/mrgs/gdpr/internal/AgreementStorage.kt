package games.my.mrgs.gdpr.internal

import android.content.Context
import android.content.SharedPreferences
import games.my.mrgs.Clock
import org.json.JSONObject

/**
 * Keeps the accepted agreement (version, publisher, time, advertising consent) and the last compliance
 * the server sent. Nothing accepted reads as version -1.
 */
internal class AgreementStorage {

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("games.my.mrgs.gdpr.agreement", Context.MODE_PRIVATE)

    fun agreedVersion(context: Context): Int = prefs(context).getInt(KEY_AGREED_VERSION, -1)

    fun agreedPublisher(context: Context): String? = prefs(context).getString(KEY_AGREED_PUBLISHER, null)

    fun agreedTimestamp(context: Context): Long = prefs(context).getLong(KEY_AGREED_TIMESTAMP, 0L)

    fun isConsentRequired(context: Context): Boolean = prefs(context).getBoolean(KEY_CONSENT, false)

    /** The version of the stored compliance; 1 (the first agreement) before the server has answered. */
    fun agreementVersion(context: Context): Int = storedCompliance(context)?.agreementVersion ?: 1

    fun storedCompliance(context: Context): Compliance? =
        prefs(context).getString(KEY_COMPLIANCE, null)?.let { Compliance(JSONObject(it)) }

    fun cacheCompliance(context: Context, compliance: Compliance) {
        prefs(context).edit().putString(KEY_COMPLIANCE, compliance.originalJson.toString()).apply()
    }

    /** A null consent keeps the one given before. */
    fun saveAgreement(context: Context, version: Int, publisher: String?, consent: Boolean?) {
        prefs(context).edit().apply {
            putInt(KEY_AGREED_VERSION, version)
            putString(KEY_AGREED_PUBLISHER, publisher)
            putLong(KEY_AGREED_TIMESTAMP, Clock.now())
            consent?.let { putBoolean(KEY_CONSENT, it) }
        }.apply()
    }

    fun clear(context: Context) {
        prefs(context).edit().clear().apply()
    }

    private companion object {
        const val KEY_AGREED_VERSION = "agreedVersion"
        const val KEY_AGREED_PUBLISHER = "agreedPublisher"
        const val KEY_AGREED_TIMESTAMP = "agreedTimestamp"
        const val KEY_CONSENT = "advertisingConsent"
        const val KEY_COMPLIANCE = "compliance"
    }
}
