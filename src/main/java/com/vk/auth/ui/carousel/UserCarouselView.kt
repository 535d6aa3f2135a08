/*
 * A horizontal RecyclerView that shows a user carousel through a UserCarouselAdapter and exposes
 * its setters. initialize must run before any other method, because adapter and itemDecoration are
 * lateinit and are first assigned there. Calling setUsers, updateUser, setSelectable,
 * setConfiguring or clearDecoration earlier throws UninitializedPropertyAccessException. Click and
 * delete callbacks are passed through to the adapter unchanged.
 */
package com.vk.auth.ui.carousel

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.auth.common.AuthLayouts
import com.vk.superapp.api.dto.auth.UserItem

class UserCarouselView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {
    /**
     * Shadows RecyclerView's adapter property so that methods here reach the concrete adapter
     * type.
     */
    private lateinit var adapter: UserCarouselAdapter
    private lateinit var itemDecoration: CarouselItemDecoration

    init {
        LayoutInflater.from(context).inflate(AuthLayouts.user_carousel, this)
    }

    fun initialize(
        showCounter: Boolean,
        onUserClick: (List<UserItem>, Int) -> Unit,
        onUserDeleteClick: (List<UserItem>, Int) -> Unit
    ) {
        val carouselAdapter = UserCarouselAdapter(
            selectListener = { users, position -> onUserClick(users, position) },
            deleteListener = { users, position -> onUserDeleteClick(users, position) },
            showCounter = showCounter
        )
        adapter = carouselAdapter
        setAdapter(carouselAdapter)

        layoutManager = LinearLayoutManager(
            /* context = */ context,
            /* orientation = */ RecyclerView.HORIZONTAL,
            /* reverseLayout = */ false
        )

        // With a zero change duration, the per-row rebinds on selection show the new highlight at
        // once, with no cross-fade.
        itemAnimator?.changeDuration = 0
        itemDecoration = CarouselItemDecoration(this)
        addItemDecoration(itemDecoration)
    }

    fun setSelectable(state: Boolean) {
        adapter.setSelectable(state)
    }

    fun clearDecoration() {
        // Removes the decoration added in initialize.
        removeItemDecoration(itemDecoration)
    }

    fun setUsers(users: List<UserItem>, selectedUserIndex: Int) {
        adapter.updateUsers(users, selectedUserIndex)
    }

    fun updateUser(user: UserItem) {
        adapter.replaceUser(user)
    }

    fun setConfiguring(state: Boolean) {
        adapter.setConfiguring(state)
    }
}
