package games.my.mrgs.billing

/** The game's delegate in the billing tests: it records what the facade reports, in order. */
class BillingRecorder : MRGSBillingDelegate {
    val events = mutableListOf<String>()
    val results = mutableListOf<MRGSBillingEntities.MRGSBankPurchaseResult>()
    var products: MRGSBillingEntities.MRGSBankProductsResponse? = null

    /** The facade's back end for this store, made anew as on a fresh start of the game, reporting here. */
    fun facade(billingName: String): MRGSBilling {
        MRGSBilling.setBillingName("")
        MRGSBilling.setBillingName(billingName)
        return MRGSBilling.getInstance().also { it.setDelegate(this) }
    }

    override fun onReceiveProductsResponse(response: MRGSBillingEntities.MRGSBankProductsResponse) { products = response; events += "products" }
    override fun onReceiveProductsError(response: MRGSBillingEntities.MRGSBankProductsResponse) { products = response; events += "productsError" }
    override fun onReceiveSuccessfulPurchase(result: MRGSBillingEntities.MRGSBankPurchaseResult) { results += result; events += "success" }
    override fun onReceiveFailedPurchase(result: MRGSBillingEntities.MRGSBankPurchaseResult) { results += result; events += "failed" }
    override fun onReceiveCancelledPurchase(result: MRGSBillingEntities.MRGSBankPurchaseResult) { results += result; events += "cancelled" }
    override fun onTransactionsRestoreCompleted() { events += "restored" }
}
