package games.my.mrgs.internal.bus.data

/** The store a purchase came through. */
enum class PaymentSource {
    GOOGLE
}
