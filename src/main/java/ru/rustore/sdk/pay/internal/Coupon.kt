package ru.rustore.sdk.pay.internal

/** A coupon row: its face value and validity text, its kind, segment and whether it is applied. */
internal data class Coupon(
    val id: String,
    val nominal: String,
    val interval: String,
    val type: CouponType,
    val selected: Boolean,
    val segment: CouponSegment,
)

internal enum class CouponType {
    FIRST_PURCHASE_ONLY,
    ANY_PURCHASE,
}

/** The user group a coupon is meant for; it picks the row's colour. */
internal enum class CouponSegment {
    NEW_USERS,
    LOYALTY,
    WELCOME_OFFER,
    OTHER,
}
