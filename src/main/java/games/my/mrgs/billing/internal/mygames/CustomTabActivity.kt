/*
 * Opens a web purchase page in a custom tab or a plain browser, waits for it to return through a
 * deeplink or a closed tab, then broadcasts the outcome to the app. The launcher packs the
 * request, browser choice and a fallback ResultReceiver into the intent. If launching fails,
 * onCreate reports through the fallback instead. Closing the tab arms a 150 ms delayed finish,
 * which onNewIntent cancels when a deeplink arrives. onDestroy sends the PURCHASES_UPDATED
 * broadcast at most once, using either the parsed deeplink result or a "dialog closed" result
 * built from the original request.
 */
package games.my.mrgs.billing.internal.mygames

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.util.Log
import androidx.core.os.BundleCompat
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGService
import games.my.mrgs.internal.launchCustomTab
import games.my.mrgs.internal.utils.requireNotEmpty

class CustomTabActivity : Activity() {
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Holds the delayed finish so that a later deeplink can cancel it.
     */
    private var pendingRunnable: Runnable? = null
    /**
     * Chooses which data onDestroy broadcasts: the parsed deeplink fields or the closed-dialog
     * fallback.
     */
    private var deeplinkHandled = false
    /**
     * Stops onDestroy from broadcasting twice.
     */
    private var resultSent = false
    private var purchaseData: String? = null
    /**
     * Stays 1 unless a deeplink sets it; 0 means success and 6 means unparsable purchase data.
     */
    private var responseCode = 1
    private var responseMessage = ""
    /**
     * True once the page has launched; saved across recreation so that onDestroy still knows a
     * result is owed.
     */
    private var waitingForResult = false

    companion object Launcher {
        /**
         * A sentinel browser package that opens the URL with a plain VIEW intent instead of a
         * custom tab.
         */
        const val BROWSER_ONLY = "browser_only"

        @JvmStatic
        fun startCustomTab(activity: Activity, browserPackage: String, extraData: Bundle, fallback: ResultReceiver) {
            val extras = Bundle()
            extras.putBundle("extra_params.data", extraData)
            extras.putString("extra_params.browser_package", browserPackage)
            extras.putParcelable("extra_params.fallback", fallback)

            val intent = Intent(activity, CustomTabActivity::class.java)
            intent.putExtra("extra_params", extras)
            // NEW_TASK lets the activity start even from a context outside the caller's task
            // stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a cancelled return from the purchase page (request 101) counts, and only while this
        // activity is still alive.
        if (101 == requestCode && isFinishing.not() && Activity.RESULT_CANCELED == resultCode) {
            // Finish after a short delay unless a deeplink arrives in onNewIntent first.
            val activity = this
            val r = Runnable { reportActivityResult(requestCode, activity) }
            val delay : kotlin.Long = 150
            pendingRunnable = r
            // The 150 ms gap gives a deeplink in onNewIntent time to cancel this finish and supply
            // the real result.
            mainHandler.postDelayed(r, delay)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        MRGSLog.d("MRGSMyGamesBillingCustomTabActivity#onCreate $savedInstanceState")
        super.onCreate(savedInstanceState)
        if (!MRGService.getInstance().isInitialized) {
            Log.d("MRGService", "MRGService is not initialized")
            finishSafely()
            return
        }

        // A fresh launch with no extra_params means the activity was opened directly by the
        // deeplink, not by startCustomTab.
        if (null == savedInstanceState) {
            val extraParams = intent.getBundleExtra("extra_params")
            if (null == extraParams) {
                handleDeeplink(intent)
                return
            }
            val requestData = requireNotNull(extraParams.getBundle("extra_params.data"))
            val browserPackage = extraParams.getString("extra_params.browser_package").requireNotEmpty()
            val fallback = BundleCompat.getParcelable(extraParams, "extra_params.fallback", ResultReceiver::class.java)
            if (null == fallback) {
                throw IllegalArgumentException("Required value was null.")
            }
            val url = PurchaseUrlBuilder.buildPurchaseUrl(requestData)
            val requestUri = Uri.parse(url)
            if (BROWSER_ONLY == browserPackage) {
                try {
                    MRGSLog.d("MyGamesBilling launch browser $requestUri")
                    startActivityForResult(Intent("android.intent.action.VIEW", requestUri), 101)
                } catch (e: Exception) {
                    MRGSLog.error("MRGSMyGamesBillingCustomTabActivity couldn't launch browser: $browserPackage", e)
                    // Code 0 on the fallback tells the caller that no page could be opened, so it
                    // can try another route; waitingForResult stays false.
                    fallback.send(0, null)
                    finishSafely()
                    return
                }
            } else {
                MRGSLog.d("MRGSMyGamesBillingCustomTabActivity try launch custom tab: $requestUri")
                if (!launchCustomTab(this, requestUri, 101, browserPackage)) {
                    MRGSLog.d("MRGSMyGamesBillingCustomTabActivity couldn't launch custom tab: $browserPackage")
                    fallback.send(0, null)
                    finishSafely()
                    return
                }
            }
            waitingForResult = true
        } else {
            // After recreation the page is not launched again; only the waiting flag is restored.
            waitingForResult = savedInstanceState.getBoolean("extra_key.waiting_for_result")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing && !resultSent) {
            resultSent = true
            // For example, a fresh deeplink-only launch broadcasts only when it parsed code 0,
            // because waitingForResult is false.
            if (waitingForResult || 0 == responseCode) {
                val intent = Intent("games.my.mrgs.mygames.billing.PURCHASES_UPDATED")
                intent.setPackage(getApplicationContext().getPackageName())
                if (deeplinkHandled) {
                    intent.putExtra("response_code", responseCode)
                    intent.putExtra("response_message", responseMessage)
                    intent.putExtra("inapp_purchase_data", purchaseData)
                } else {
                    intent.putExtra("response_code", 1)
                    val responseData = getIntent().getBundleExtra("extra_params")
                    // Without a deeplink, the purchase JSON is rebuilt from the original request
                    // bundle; requireNotNull throws if that bundle is missing.
                    intent.putExtra("inapp_purchase_data", BillingHelper.createPurchaseResultJsonFromBundle(requireNotNull(responseData?.getBundle("extra_params.data"))))
                    intent.putExtra("response_message", "Billing dialog closed.")
                }
                sendBroadcast(intent)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        MRGSLog.d("MRGSMyGamesBillingCustomTabActivity#onNewIntent $intent")
        val runnable = pendingRunnable
        if (null != runnable) {
            // Cancels the pending delayed finish so that the deeplink result wins over the
            // closed-tab path.
            mainHandler.removeCallbacks(runnable)
            pendingRunnable = null
        }
        super.onNewIntent(intent)
        handleDeeplink(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("extra_key.waiting_for_result", waitingForResult)
        super.onSaveInstanceState(outState)
    }

    private fun handleDeeplink(intent: Intent) {
        // Only VIEW intents carry a purchase result; others leave the state untouched and the
        // activity open.
        if ("android.intent.action.VIEW" != intent.getAction()) {
            MRGSLog.d("MRGSMyGamesBillingCustomTabActivity#tryHandleDeeplink failed, cause: unknown action")
            return
        }
        deeplinkHandled = true
        MRGSLog.d("MRGSMyGamesBillingCustomTabActivity#tryHandleDeeplink url: " + intent.getDataString())
        val parser: DeepLinkParser = DeepLinkParser
        val authResult: MyGamesAuthResult = parser.parseResponse(intent)
        responseCode = authResult.responseCode

        if (0 == authResult.responseCode) {
            purchaseData = parser.parsePurchaseData(intent)
            // A success code without usable purchase data is downgraded to code 6 with its own
            // message.
            if (null == purchaseData || purchaseData!!.isEmpty()) {
                responseCode = 6
                responseMessage = "Couldn't parse purchase data."
            }
        }
        // Only error responses carry their own message.
        if (0 != authResult.responseCode && 1 != authResult.responseCode) {
            responseMessage = authResult.responseMessage
        }
        // An optional redirect from the deeplink is opened after parsing; if it fails to start,
        // this is only logged and finishing goes on.
        val redirectUri: Uri? = parser.parseRedirectUri(intent.getDataString())
        if (null != redirectUri) {
            try {
                startActivity(Intent("android.intent.action.VIEW", redirectUri))
            } catch (ignore: Exception) {
                MRGSLog.d("MRGSMyGamesBillingCustomTabActivity#Redirect to uri: $redirectUri failed, cause: ${ignore.message}")
            }
        }
        finishSafely()
    }

    /**
     * Logs the value it receives and finishes; the callback in onActivityResult passes in the
     * request code.
     */
    private fun reportActivityResult(resultCode: Int, activity: CustomTabActivity) {
        MRGSLog.d("MRGSMyGamesBillingCustomTabActivity#onActivityResult with resultCode: $resultCode")
        activity.finishSafely()
    }

    /**
     * Guards against calling finish again when another path has already finished the activity.
     */
    private fun finishSafely() {
        if (!isFinishing) {
            finish()
        }
    }



}
