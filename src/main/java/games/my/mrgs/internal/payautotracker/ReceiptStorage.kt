package games.my.mrgs.internal.payautotracker

/** Where the auto-tracker keeps validated receipt ids and receipts not yet validated. */
interface ReceiptStorage {
    suspend fun prepare()

    suspend fun readValidatedReceiptIds(): Set<String>

    suspend fun addValidatedReceiptIds(ids: Set<String>)

    suspend fun readUnsentReceipts(): List<PurchaseReceipt>

    suspend fun loadUnsentReceipts() = readUnsentReceipts()

    suspend fun writeUnsentReceipts(receipts: List<PurchaseReceipt>)

    suspend fun removeUnsentReceipts(receipts: List<PurchaseReceipt>)
}
