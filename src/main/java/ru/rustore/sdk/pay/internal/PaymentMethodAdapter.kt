/*
 * Shows phone payment options in a RecyclerView. submit replaces both the list and the selection,
 * then redraws every row, and each view holder passes its taps to onClick.
 */
package ru.rustore.sdk.pay.internal

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** The mobile phone payment options; a tap reports the option, which the caller then selects. */
internal class PaymentMethodAdapter(
    private val onClick: (PaymentMethod) -> Unit,
) : RecyclerView.Adapter<PaymentMethodViewHolder>() {

    private var options: List<PaymentMethod.Option> = emptyList()
    private var selected: PaymentMethod? = null

    fun submit(options: List<PaymentMethod.Option>, selected: PaymentMethod?) {
        this.options = options
        this.selected = selected
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PaymentMethodViewHolder(parent, onClick)

    /**
     * Option is a data class, so a row counts as selected when its id equals the selected option's
     * id. A selected method of any other kind marks no row.
     */
    override fun onBindViewHolder(holder: PaymentMethodViewHolder, position: Int) =
        holder.bind(options[position], options[position] == selected)

    override fun getItemCount() = options.size
}
