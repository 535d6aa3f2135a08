/*
 * Builds a RecyclerView adapter from a layout, a binder and an optional click listener given to
 * its Builder. build() requires setLayout and setItemBinder. Each new row is inflated from the
 * layout and paired with the ModalItemViewHolder the binder creates. Each bind passes that holder,
 * the item and its position to the binder and replaces the row's click listener. setItems swaps in
 * the whole list and redraws every row.
 */
package com.vk.core.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list of [T] rows of one layout; the binder fills the rows and the listener gets their clicks.
 */
class ModalAdapter<T> private constructor(
    private val layoutId: Int,
    private val inflater: LayoutInflater,
    private val binder: ModalItemAdapter<T>,
    private val clickListener: ItemClickListener<T>?
) : RecyclerView.Adapter<ModalAdapter.Holder>() {

    private var items: List<T> = emptyList()

    fun setItems(items: List<T>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = inflater.inflate(layoutId, parent, false)
        return Holder(view, binder.createHolder(view))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        binder.bindHolder(holder.views, item, position)
        // The listener is set again on every bind, so a click reports the item and position last
        // bound to that row. With no listener, a click does nothing.
        holder.itemView.setOnClickListener { clickListener?.onClick(it, item, position) }
    }

    class Holder(view: View, val views: ModalItemViewHolder) : RecyclerView.ViewHolder(view)

    interface ItemClickListener<T> {
        fun onClick(view: View, item: T, component: Int)
    }

    class Builder<T> {
        private var layoutId = 0
        private var inflater: LayoutInflater? = null
        private var binder: ModalItemAdapter<T>? = null
        private var clickListener: ItemClickListener<T>? = null

        fun setLayout(layoutId: Int, inflater: LayoutInflater) = apply {
            this.layoutId = layoutId
            this.inflater = inflater
        }

        fun setItemBinder(binder: ModalItemAdapter<T>) = apply { this.binder = binder }

        fun setClickListener(listener: ItemClickListener<T>) = apply { clickListener = listener }

        fun build() = ModalAdapter(
            layoutId,
            checkNotNull(inflater) { "setLayout was not called" },
            checkNotNull(binder) { "setItemBinder was not called" },
            clickListener
        )
    }
}

/**
 * Makes the views of a row and binds an item to them.
 */
abstract class ModalItemAdapter<T> {
    /**
     * Called once per inflated row. The holder it returns is reused for every item later bound to
     * that row.
     */
    abstract fun createHolder(itemView: View): ModalItemViewHolder

    abstract fun bindHolder(referrer: ModalItemViewHolder, item: T, component: Int)
}

/**
 * The views of one row, found again by id.
 */
class ModalItemViewHolder {
    private var views: Array<out View> = emptyArray()

    fun setViews(views: Array<out View>) {
        this.views = views
    }

    @Suppress("UNCHECKED_CAST")
    fun <V : View> getView(id: Int): V = views.first { it.id == id } as V
}
