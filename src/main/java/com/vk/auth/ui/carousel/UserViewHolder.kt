package com.vk.auth.ui.carousel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.auth.common.R
import com.vk.core.ui.image.VKImageController
import com.vk.core.ui.themes.VKPlaceholderView
import com.vk.superapp.api.dto.auth.UserItem
import com.vk.superapp.bridges.SuperappBridges

/**
 * A user in the carousel: avatar and name; a tap selects them, the delete mark (shown while the list is being
 * configured) removes them. A selected user is marked, and the others are dimmed while the list is selectable.
 */
internal class UserViewHolder(
    parent: ViewGroup,
    private val onSelect: (UserItem) -> Unit,
    private val onDelete: (UserItem) -> Unit
) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.vk_auth_user_carousel_item, parent, false)) {
    private val name: TextView = itemView.findViewById(R.id.user_name)
    private val delete: View = itemView.findViewById(R.id.user_delete)
    private val avatar = SuperappBridges.getImageBridge().getImageControllerFactory().create(itemView.context)
    private var user: UserItem? = null

    init {
        itemView.findViewById<VKPlaceholderView>(R.id.user_avatar).replaceWith(avatar.getView())
        itemView.setOnClickListener { user?.let(onSelect) }
        delete.setOnClickListener { user?.let(onDelete) }
    }

    fun bind(user: UserItem, isSelected: Boolean, selectable: Boolean, configuring: Boolean, showCounter: Boolean) {
        this.user = user
        name.text = "${user.firstName} ${user.lastName}".trim()
        avatar.load(user.photo200 ?: user.photo50, VKImageController.ImageParams(isCircle = true))
        delete.visibility = if (configuring) View.VISIBLE else View.GONE
        itemView.isSelected = isSelected
        itemView.alpha = if (selectable && !isSelected) 0.5f else 1f
        itemView.isEnabled = !configuring
    }
}
