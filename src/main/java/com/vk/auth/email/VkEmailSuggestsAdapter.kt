/*
 * Adapter for the email suggestion list, with every piece of data held by SuggestsPresenter. The
 * item count comes from suggestsCount, each holder acts as a SuggestItemView that the presenter
 * fills in bindItemView, and a tap on a row reports its adapter position to onSuggestItemClick.
 */
package com.vk.auth.email

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.auth.common.AuthIds
import com.vk.auth.common.AuthLayouts

internal class VkEmailSuggestsAdapter(
    private val presenter: SuggestsPresenter,
) : RecyclerView.Adapter<VkEmailSuggestsAdapter.SuggestViewHolder>() {

    override fun onBindViewHolder(holder: SuggestViewHolder, position: Int) {
        presenter.bindItemView(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestViewHolder {
        return SuggestViewHolder(parent, presenter::onSuggestItemClick)
    }

    override fun getItemCount(): Int = presenter.suggestsCount

    class SuggestViewHolder(
        parent: ViewGroup,
        onClick: (Int) -> Unit
    ) : RecyclerView.ViewHolder(inflateItem(parent, AuthLayouts.emailSuggestItem)), SuggestItemView {

        private val suggestText: TextView = itemView.findViewById(AuthIds.emailSuggestText)

        init {
            // The position is read at click time, not captured at creation, because recycled
            // holders move between positions.
            itemView.setOnClickListener { onClick(adapterPosition) }
        }

        override fun bind(suggestItem: SuggestItem) {
            suggestText.text = suggestItem.email
        }

        companion object {
            /**
             * attachToRoot is false because RecyclerView attaches the item view itself; the parent
             * is only passed so that the layout params are resolved.
             */
            private fun inflateItem(group: ViewGroup, layoutRes: Int): View {
                return LayoutInflater.from(group.context).inflate(layoutRes, group, false)
            }
        }
    }
}
