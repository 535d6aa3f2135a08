/*
 * Maps a CouponInfo into the Coupon shown on screen, formatting its amount with the currency
 * formatter and placing its end date in a localized title string.
 */
package ru.rustore.sdk.pay.internal

import android.content.Context

import java.text.SimpleDateFormat
import java.util.Locale

import ru.rustore.sdk.pay.R

internal class CouponStateMapper(
    private val currencyFormatter: CurrencyFormatter,
    private val context: Context,
) {

    fun map(coupon: CouponInfo): Coupon {
        val id = coupon.id
        val amount = currencyFormatter.format(coupon.amount)
        val title = coupon.title
        // Formats the end date as a two-digit day, a two-digit month and a four-digit year
        // separated by dots, in the Russian locale.
        val endDate = SimpleDateFormat(
            "dd.MM.yyyy",
            Locale("ru", "RU")
        )
            .format(coupon.endDate)
            .replace(". ", " ")
        val endDateTitle = context.getString(
            R.string.sdk_pay_coupon_end_date_title,
            endDate
        )
        val imageUri = coupon.image
        // Only the Active status marks a coupon as active; any other status gives false.
        val active = coupon.status == CouponStatus.Active
        val discountPercent = coupon.discount
        return Coupon(
            id,
            amount,
            title,
            endDateTitle,
            imageUri,
            active,
            discountPercent,
        )
    }
}
