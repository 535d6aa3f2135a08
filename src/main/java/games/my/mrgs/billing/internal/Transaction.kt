package games.my.mrgs.billing.internal

import games.my.mrgs.billing.MRGSBillingEntities

/** A store transaction: the order it is known by, its raw data and signature, and the game's payload. */
abstract class Transaction : MRGSBillingEntities.MRGSBankTransaction {
    abstract val developerPayload: String?
    abstract val productId: String
    abstract val data: String
    abstract val orderId: String
    abstract val dataSignature: String

    override fun getTransactionId(): String = orderId
}
