/*
 * Fills a RecyclerView with QrAuthItem rows, each holding an icon, a title and a value. setItems
 * replaces the whole list and redraws every row, and clearItems empties it. bind chooses the value
 * text by the item's kind, and a row can be tapped only when its item has an action.
 */
package com.vk.auth.modal.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.auth.common.R

/** The confirmation sheet's rows: the service, the device, the place and the access asked for. */
class ConsentScopesAdapter : RecyclerView.Adapter<ConsentScopesAdapter.Holder>() {

    /**
     * The adapter keeps its own copy of the items, so the caller's list is not kept.
     */
    private val items = ArrayList<QrAuthItem>()

    fun setItems(newItems: List<QrAuthItem>) {
        items.clear()
        items += newItems
        notifyDataSetChanged()
    }

    fun clearItems() = setItems(emptyList())

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.vk_qr_auth_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(items[position])

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        private val icon = view.findViewById<ImageView>(R.id.vk_qr_auth_item_icon)
        private val title = view.findViewById<TextView>(R.id.vk_qr_auth_item_title)
        private val value = view.findViewById<TextView>(R.id.vk_qr_auth_item_value)

        fun bind(item: QrAuthItem) {
            icon.setImageResource(item.iconId)
            title.text = item.title
            // A header row puts the service name and the description on two lines and leaves out a
            // null description. A terms row joins its scopes with commas, so ["photos", "wall"]
            // gives "photos, wall".
            value.text = when (item) {
                is QrAuthItem.HeaderItem -> listOfNotNull(item.serviceName, item.description).joinToString("\n")
                is QrAuthItem.ActionItem -> item.value
                is QrAuthItem.TermsItem -> item.scopes.joinToString(", ")
            }
            val onClick = item.onClick
            // A recycled row may still hold an older click listener, so the listener is set every
            // time; null clears it.
            itemView.setOnClickListener(onClick?.let { { _: View -> it() } })
            itemView.isClickable = onClick != null
        }
    }
}
