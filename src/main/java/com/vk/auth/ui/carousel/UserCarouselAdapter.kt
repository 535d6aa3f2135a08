/*
 * Keeps the user list for a horizontal carousel and binds each row with its selected, selectable,
 * configuring and counter flags. Row clicks find the user by userId, then pass the adapter's own
 * list and that position to the select or delete callback. A select click also moves the stored
 * selection and rebinds just the old and new rows. The list and flags are replaced through the
 * internal setters, each of which rebinds every row.
 */
package com.vk.auth.ui.carousel

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.superapp.api.dto.auth.UserItem

internal class UserCarouselAdapter internal constructor(
    private val selectListener: (List<UserItem>, Int) -> Unit,
    private val deleteListener: (List<UserItem>, Int) -> Unit,
    private val showCounter: Boolean
) : RecyclerView.Adapter<UserViewHolder>() {
    private val users = ArrayList<UserItem>()
    private var selectedItemPosition: Int = RecyclerView.NO_POSITION
    private var selectable: Boolean = false
    private var configuring: Boolean = false

    private fun findItemPosition(user: UserItem): Int? {
        // Matches on userId rather than object equality, so a changed copy of a user still finds
        // its slot; returns the first match or null.
        return users.withIndex().find { (_, value) -> value.userId == user.userId }?.index
    }

    override fun getItemCount(): Int = users.size

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val item = users[position]
        // A lone user is never shown as selected: with one item at position 0 and selection 0,
        // isSelected is false.
        val isSelected = position == selectedItemPosition && users.size > 1
        holder.bind(item, isSelected, selectable, configuring, showCounter)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        return UserViewHolder(
            parent,
            { user ->
                val previousSelected = selectedItemPosition
                // An unknown user falls back to position 0.
                selectedItemPosition = findItemPosition(user) ?: 0
                // The callback fires even when the same user is clicked again; only the redraw
                // below is skipped.
                selectListener(users, selectedItemPosition)
                if (selectedItemPosition != previousSelected) {
                    // NO_POSITION means no earlier row was selected, so there is nothing to
                    // redraw.
                    if (previousSelected != RecyclerView.NO_POSITION) {
                        notifyItemChanged(previousSelected)
                    }
                    notifyItemChanged(selectedItemPosition)
                }
            },
            { user ->
                val deletePosition = findItemPosition(user) ?: 0
                // Deletion is only reported here; the list is left unchanged until updateUsers is
                // called.
                deleteListener(users, deletePosition)
            }
        )
    }

    internal fun setConfiguring(state: Boolean) {
        this.configuring = state
        notifyDataSetChanged()
    }

    internal fun setSelectable(state: Boolean) {
        this.selectable = state
        notifyDataSetChanged()
    }

    internal fun updateUsers(users: List<UserItem>, selectedUserIndex: Int) {
        this.users.clear()
        this.users.addAll(users)
        // The index is stored without a bounds check against the new list.
        this.selectedItemPosition = selectedUserIndex
        notifyDataSetChanged()
    }

    internal fun replaceUser(user: UserItem) {
        val position = findItemPosition(user)
        // Users whose userId is not in the list are ignored.
        if (position != null) {
            users[position] = user
            notifyItemChanged(position)
        }
    }
}
