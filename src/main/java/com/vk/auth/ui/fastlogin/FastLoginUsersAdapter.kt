/*
 * Shows a horizontal list of silent-auth user accounts in a RecyclerView and tracks which one is
 * selected. A click on an item view goes through its holder's callback into setSelectedPosition,
 * which rebinds only the old and new rows with a selection payload, and then the outer click
 * listener gets the new position. setUsers replaces the whole list and redraws everything, while
 * togglePlaceholder adds or removes a single placeholder entry. The highlight is drawn only when
 * more than one user is present.
 */
package com.vk.auth.ui.fastlogin

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.vk.auth.client.R
import com.vk.auth.ui.AuthExchangeUserControlView
import com.vk.auth.utils.BitmapUtils
import com.vk.core.extensions.hide
import com.vk.core.extensions.show
import com.vk.dto.common.id.UserId
import com.vk.silentauth.SilentAuthInfo

internal class FastLoginUsersAdapter(
    private val borderSelectionColor: Int,
    private val clickListener: (Int) -> Unit
) : RecyclerView.Adapter<FastLoginUsersAdapter.UserViewHolder>() {
    private val users = mutableListOf<VkSilentAuthUiInfo>()

    /**
     * Starts at 0 and is not reset by setUsers, so it can point past the end; selectedUser then
     * returns null instead of throwing.
     */
    private var selectedPosition = 0
    val selectedUser get() = users.getOrNull(selectedPosition)

    companion object {
        // Shown while the real user list is not available yet
        private val placeholderUser = VkSilentAuthUiInfo(
            SilentAuthInfo(UserId.DEFAULT, "", "", 0L, "fake", null, null, null, "fake", null, null),
            null,
            0,
            null
        )
    }

    sealed class AdapterPayload {
        object SelectionPayload : AdapterPayload()
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val user = users[position]
        // With a single user nothing is highlighted: users.size of 1 makes this false even at
        // position 0.
        val isSelected = position == selectedPosition && users.size > 1
        holder.bind(user, isSelected)
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only the first payload is checked; any other payload, or none, falls back to the full
        // bind.
        val payloadType = payloads.getOrNull(0)
        if (payloadType is AdapterPayload.SelectionPayload) {
            holder.setSelectionVisible(position == selectedPosition && users.size > 1)
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun getItemCount(): Int = users.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder =
        UserViewHolder(parent, borderSelectionColor) {
            setSelectedPosition(it)
            // Reports the stored position after the update, which equals the clicked position.
            clickListener(selectedPosition)
        }

    fun setSelectedPosition(position: Int) {
        val oldSelectedPosition = selectedPosition
        // The old row is rebound so its highlight is cleared before the new one is shown.
        if (oldSelectedPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(oldSelectedPosition, AdapterPayload.SelectionPayload)
        }
        selectedPosition = position
        notifyItemChanged(selectedPosition, AdapterPayload.SelectionPayload)
    }

    fun togglePlaceholder(visible: Boolean) {
        if (visible) {
            if (users.isEmpty()) {
                setUsers(listOf(placeholderUser))
            }
        } else {
            // Identity check, so only the placeholder instance itself is removed and a real list
            // is never cleared here.
            if (users.getOrNull(0) === placeholderUser) {
                setUsers(listOf())
            }
        }
    }

    fun setUsers(users: List<VkSilentAuthUiInfo>) {
        this.users.clear()
        this.users.addAll(users)
        notifyDataSetChanged()
    }

    class UserViewHolder(
        parent: ViewGroup,
        private val borderSelectionColor: Int,
        onPositionClick: (pos: Int) -> Unit
    ) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.vk_fast_login_user_item, parent, false)
    ) {
        private val controlView: AuthExchangeUserControlView = itemView.findViewById(R.id.control_view)

        init {
            controlView.apply {
                setBorderSelectionColor(borderSelectionColor)
                selectedIcon.apply {
                    imageTintList = null
                    background = null
                    scaleType = ImageView.ScaleType.CENTER
                }
                clipChildren = false
                clipToPadding = false
                setSelectedIconBorderEnabled(false)
            }
            itemView.setOnClickListener {
                // Reads the holder's position at click time, so it reflects later moves in the
                // list.
                onPositionClick(adapterPosition)
            }
        }

        fun bind(user: VkSilentAuthUiInfo, selected: Boolean) {
            controlView.setAvatarUrl(user.avatarUrl)
            setSelectionVisible(selected)
            // A borderColor of 0 means the user has none and the adapter-wide color is used.
            controlView.setBorderSelectionColor(if (user.borderColor != 0) user.borderColor else borderSelectionColor)
            // Hides the icon when absent, so a recycled holder does not keep the previous user's
            // bitmap.
            user.selectedIcon?.let {
                controlView.selectedIcon.setImageBitmap(BitmapUtils.toBitmap(itemView.context, it))
                controlView.selectedIcon.show()
            } ?: controlView.selectedIcon.hide()
        }

        fun setSelectionVisible(visible: Boolean) {
            controlView.setSelectionVisible(visible)
        }
    }
}
