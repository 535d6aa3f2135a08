/*
 * Shows Coupon rows in a RecyclerView. Every row is rebound whenever the list is replaced, and
 * each holder gets the toggle callback, which receives the coupon of its row.
 */
package ru.rustore.sdk.pay.internal

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** The coupon list; a toggle reports the coupon of its row. */
internal class CouponAdapter(
    private val onToggleChanged: (Coupon) -> Unit,
) : RecyclerView.Adapter<CouponViewHolder>() {

    var coupons: List<Coupon> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CouponViewHolder(parent, onToggleChanged)

    override fun onBindViewHolder(holder: CouponViewHolder, position: Int) = holder.bind(coupons[position])

    override fun getItemCount() = coupons.size
}
