package games.my.mrgs.internal.store.google

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.PendingPurchasesParams
import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.store.StoreGateway
import games.my.mrgs.internal.store.StoreId
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Google Play as a store: the country of the user's Play account, through Play Billing's billing config.
 * Where Play is missing (as under this host), the connection answers unavailable and nothing is restored.
 */
internal class GoogleStore(context: Context) : StoreGateway {
    private val appContext = context.applicationContext
    private val billingClient: BillingClient = BillingClient.newBuilder(appContext)
        .setListener { _, _ -> }
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    override fun getId(): StoreId = StoreId.GOOGLE_PLAY_STORE

    /** The package that installed the app, empty while that is not known. */
    @Suppress("DEPRECATION")
    override fun getStoreName(): String =
        appContext.packageManager.getInstallerPackageName(appContext.packageName).orEmpty()

    /** Whether Play can answer later: false once it reported billing unavailable for good. */
    override suspend fun fetch(): Boolean = connect().responseCode.let {
        it != BillingClient.BillingResponseCode.BILLING_UNAVAILABLE && it != BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED
    }

    /** The Play account's country code; throws when Play can't tell it. */
    override suspend fun restore(): String? = countryCode()

    private suspend fun connect(): BillingResult {
        if (billingClient.isReady) {
            return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        }
        return suspendCancellableCoroutine { continuation ->
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(result: BillingResult) {
                    MRGSLog.d("MRGSGoogleStore#onBillingSetupFinished: $result")
                    if (continuation.isActive) continuation.resume(result)
                }

                override fun onBillingServiceDisconnected() {
                    MRGSLog.d("MRGSGoogleStore#onBillingServiceDisconnected")
                }
            })
        }
    }

    private suspend fun countryCode(): String {
        val setup = connect()
        check(setup.responseCode == BillingClient.BillingResponseCode.OK) {
            "Google Play billing is not available: ${setup.responseCode} ${setup.debugMessage}"
        }
        return suspendCancellableCoroutine { continuation ->
            billingClient.getBillingConfigAsync(GetBillingConfigParams.newBuilder().build()) { result, config ->
                if (!continuation.isActive) return@getBillingConfigAsync
                if (result.responseCode == BillingClient.BillingResponseCode.OK && config != null) {
                    continuation.resume(config.countryCode)
                } else {
                    continuation.resumeWith(Result.failure(IllegalStateException("Couldn't get billing config: ${result.responseCode} ${result.debugMessage}")))
                }
            }
        }
    }
}
