/*
 * Shows one payment option row in a RecyclerView. Whether the row is selected comes from the
 * caller and controls both a marker and the row background, and a tap passes the option to
 * onClick. The holder keeps no selection state, so the caller must rebind rows to move the
 * highlight.
 */
package ru.rustore.sdk.pay.internal

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import ru.rustore.sdk.pay.R

internal class PaymentMethodViewHolder(
    viewGroup: ViewGroup,
    private val onClick: (PaymentMethod) -> Unit,
) : RecyclerView.ViewHolder(viewGroup.inflate(R.layout.sdk_pay_mobile_phone_item)) {

    private val contentLayout: LinearLayout =
        itemView.findViewById(R.id.sdk_pay_mobile_phone_item_content_layout)
    private val selectionMarker: ImageView =
        itemView.findViewById(R.id.sdk_pay_selection_marker)

    fun bind(method: PaymentMethod.Option, isSelected: Boolean) {
        // Both the marker and the background are set on every bind, so a reused row never keeps
        // the previous row's highlight.
        selectionMarker.isVisible = isSelected

        contentLayout.background = ContextCompat.getDrawable(
            itemView.context,
            if (isSelected) {
                R.drawable.sdk_pay_selected_payment_method_item_background
            } else {
                R.drawable.sdk_pay_payment_method_item_background
            }
        )

        // The listener is set again on every bind, so a tap reports the option bound most recently
        // rather than one from an earlier use of this row.
        contentLayout.setOnClickListener { onClick(method) }
    }
}
