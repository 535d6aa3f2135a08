package games.my.mrgs.internal.bus.data

/** Posted on the event bus once the server has validated a purchase: its token and the server's answer. */
data class ValidatedPurchase(
    val source: PaymentSource,
    val purchaseToken: String,
    val validationJson: String,
)
