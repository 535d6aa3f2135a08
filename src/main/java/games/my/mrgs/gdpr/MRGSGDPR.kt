/*
 * Singleton entry point for the GDPR agreement. showAgreementIfNeeded refreshes the project's
 * compliance data, then opens the agreement screen only if the server has a newer version or a new
 * publisher. The screen's answer comes back through a result receiver carried in the intent, which
 * records acceptance and tells the delegate. The screen's texts come from the app's string
 * resources named mrgs_gdpr_*. Agreement reads and resets go straight to the lazily built
 * compliance center.
 */
package games.my.mrgs.gdpr

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import events.EventTracker
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGService
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.gdpr.internal.AgreementStorage
import games.my.mrgs.gdpr.internal.ComplianceCenter
import games.my.mrgs.gdpr.internal.GDPRActivity
import games.my.mrgs.gdpr.internal.GDPRDialogResultReceiver
import games.my.mrgs.gdpr.internal.Localization
import games.my.mrgs.gdpr.internal.ShowOptions
import java.util.Locale
import org.json.JSONObject

/**
 * The game's door to GDPR: fetches the compliance for the project, shows the agreement when its version
 * or publisher is new, records the answer, and tells the delegate.
 */
class MRGSGDPR private constructor() {

    interface MRGSGDPRDelegate {
        fun userHasAcceptedGDPR(withAdvertising: Boolean)

        fun errorShowingAgreement(error: MRGSError)
    }

    /**
     * Read at callback time. When it is null, an acceptance is still recorded but nobody is told,
     * and update errors are dropped.
     */
    var delegate: MRGSGDPRDelegate? = null

    /**
     * Built on first use; the host cast throws if the service instance isn't MRGServiceImpl.
     */
    private val center: ComplianceCenter by lazy {
        ComplianceCenter(AgreementStorage(), EventTracker((MRGService.getInstance() as MRGServiceImpl).host))
    }

    /** Shows the agreement only when the server has a newer version or a new publisher than the accepted one. */
    fun showAgreementIfNeeded(activity: Activity, projectId: String) {
        val context = activity.applicationContext
        center.update(context, projectId) { _, error ->
            if (error != null) {
                // Update errors are reported under the domain "MRGSGDPR" with code -1.
                delegate?.errorShowingAgreement(MRGSError("MRGSGDPR", -1, error.message))
            } else if (center.hasNewAgreementVersion(context) || center.hasNewPublisher(context)) {
                show(activity, projectId)
            } else {
                MRGSLog.d("MRGSGDPR agreement is up to date")
            }
        }
    }

    fun getAgreement(context: Context): MRGSGDPRAgreement = center.getAgreement(context)

    fun getAcceptedAgreement(context: Context): MRGSGDPRAcceptedAgreement? = center.getAcceptedAgreement(context)

    fun resetAgreement(context: Context) = center.clearAgreement(context)

    private fun show(activity: Activity, projectId: String) {
        val context = activity.applicationContext
        val options = ShowOptions(
            projectId = projectId,
            fileName = "mrgs_gdpr",
            publisher = center.getAgreement(context).publisher,
            backgroundColor = Color.WHITE,
            isExternalLinksInWebViewAllowed = false,
            host = null,
            localization = localization(context),
        )
        // Travels in the intent to GDPRActivity, which reports the user's choice through it.
        val receiver = object : GDPRDialogResultReceiver() {
            override fun onDialogResult(isAccepted: Boolean, withAdvertising: Boolean) {
                // A declined agreement records nothing and doesn't call the delegate.
                if (!isAccepted) return
                // The acceptance is recorded before the delegate is told.
                center.acceptCurrentAgreement(context, projectId, withAdvertising)
                delegate?.userHasAcceptedGDPR(withAdvertising)
            }
        }
        // Started from the caller's activity, so the screen opens in the game's task.
        activity.startActivity(
            Intent(activity, GDPRActivity::class.java)
                .putExtra(GDPRActivity.EXTRA_OPTIONS, options)
                .putExtra(GDPRActivity.EXTRA_RECEIVER, receiver)
        )
    }

    /** The page's texts from the string resources mrgs_gdpr_*, in the device's language. */
    private fun localization(context: Context): Localization {
        // The language comes from the default locale, for example "de".
        val json = JSONObject().put("language", Locale.getDefault().language)
        TEXT_KEYS.forEach { key ->
            val id = context.resources.getIdentifier("mrgs_$key", "string", context.packageName)
            // getIdentifier returns 0 for a missing resource, so that key is left out;
            // "gdpr_header" is looked up as mrgs_gdpr_header.
            if (id != 0) json.put(key, context.getString(id))
        }
        return Localization(json)
    }

    companion object {
        private val TEXT_KEYS = listOf(
            "gdpr_header", "gdpr_update_header", "gdpr_text", "gdpr_update_text", "gdpr_update_check_box",
            "gdpr_advertising_text", "gdpr_advertising_check_box", "gdpr_submit_button", "gdpr_continue_button",
            "gdpr_publisher_update_text",
        )
        /**
         * Kotlin's default lazy is synchronized, so every caller gets the same instance.
         */
        private val shared by lazy { MRGSGDPR() }

        @JvmStatic
        fun getInstance(): MRGSGDPR = shared
    }
}
