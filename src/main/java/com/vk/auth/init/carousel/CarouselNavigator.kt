package com.vk.auth.init.carousel

import com.vk.auth.internal.AuthLibBridge
import com.vk.auth.main.VkClientAuthLib
import com.vk.superapp.api.dto.auth.UserItem

/**
 * What the "continue as" screen asks of its presenter.
 */
interface CarouselNavigator<V : CarouselUserListener> {
    /** Whether the screen offers adding another account beside the listed ones. */
    val allowAddAccount: Boolean get() = false

    fun onUserSelected(users: List<UserItem>, newFocusIndex: Int)

    fun onContinueClicked()

    /** Loads the device's users into the carousel. */
    fun loadUsers(resetExchangeToken: Boolean = false)

    /** Refreshing the list is what silent auth means on this screen: the users to continue as. */
    fun silentAuth() = loadUsers()

    /** Takes [user] off the device's list, then shows the list without them. */
    fun removeUser(user: UserItem) {
        AuthLibBridge.authUserSource?.removeUser(VkClientAuthLib.appContext, user.userId)
        loadUsers()
    }

    /** Signs in another way than as a listed user: the login screen. */
    fun chooseAnotherWay() = VkClientAuthLib.authRouter.openLogin(false)

    fun openAuthFlow()

    fun openSignUpFlow()
}
