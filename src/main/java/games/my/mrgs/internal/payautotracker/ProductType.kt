package games.my.mrgs.internal.payautotracker

/** A purchase's product kind, with the value stored in receipt files. */
enum class ProductType(val value: String) {
    INAPP("inapp"),
    SUBS("subs"),
}
