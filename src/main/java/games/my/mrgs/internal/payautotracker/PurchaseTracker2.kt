package games.my.mrgs.internal.payautotracker

import games.my.mrgs.internal.bus.data.PaymentSource

typealias PurchaseMonitor = PurchaseTracker2

/** Watches a store's purchases and reports the full set whenever it may have changed. */
interface PurchaseTracker2 {
    val source: PaymentSource

    fun setListener2(listener: PurchaseListener)

    fun setListener(listener: PurchaseListener) = setListener2(listener)

    /** Each receipt with the details of those of its products the store knows. */
    suspend fun queryProducts(receipts: List<PurchaseReceipt>): List<Pair<PurchaseReceipt, List<Product2>>>

    fun start()

    fun stop()

    fun interface PurchaseListener {
        fun onPurchases(purchases: List<PurchaseReceipt>)
    }
}
