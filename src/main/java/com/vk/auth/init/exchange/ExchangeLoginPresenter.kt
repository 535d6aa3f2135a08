/*
 * Handles the exchange-login screen's actions. It loads the stored users from usersSource, drops
 * any whose id is in usersToFilter, maps the rest to UserItem and hands them to the base carousel
 * through setLoadedUsers. Selecting a user records the choice in usersSource, reloads the list
 * and, when there is more than one user, pushes the list back to the view at position 0. Login and
 * sign-up clicks each send a click event and set the registration flow type before routing, and
 * the auth and sign-up flow URLs are opened through superappAuth.
 */
package com.vk.auth.init.exchange

import android.os.Bundle
import com.vk.auth.init.carousel.BaseProfileCarouselPresenter
import com.vk.auth.internal.AuthLibBridge
import com.vk.auth.main.AuthStatSender
import com.vk.auth.main.AuthUserSource
import com.vk.auth.terms.TermsCallbacks
import com.vk.core.extensions.toUri
import com.vk.dto.common.id.UserId
import com.vk.registration.funnels.RegistrationFunnel
import com.vk.superapp.api.analytics.RegistrationStatFlowType
import com.vk.superapp.api.analytics.RegistrationStatParamsFactory
import com.vk.superapp.api.dto.auth.UserItem
import com.vk.superapp.bridges.superappAuth

/**
 * usersToFilter defaults to empty, so by default no loaded user is hidden.
 */
open class ExchangeLoginPresenter(savedState: Bundle?, private val usersToFilter: List<UserId> = emptyList()) : BaseProfileCarouselPresenter<ExchangeLoginView>(savedState), TermsCallbacks {
    private var canLoadUsers = true

    override fun screen(): AuthStatSender.Screen {
        return AuthStatSender.Screen.EXCHANGE_LOGIN
    }

    /**
     * Left as a no-op; this screen starts auth through openAuthFlow and the click handlers.
     */
    override fun requestAuth() {
        // ignore
    }

    override fun openAuthFlow() {
        superappAuth.login(context, toUri(authModel.getAuthFlowUrl()))
    }

    override fun openSignUpFlow() {
        superappAuth.login(context, toUri(authModel.getSignUpFlowUrl()))
    }

    fun onInfoClick() {
        AuthLibBridge.openInfo()
    }

    private fun mapToUserItems(list: List<AuthUserSource.AuthUserInfo>): List<UserItem> {
        // index carries the position that the base class recorded for this user id, or -1 when
        // none is recorded.
        return list.map { user ->
            UserItem(
                userId = user.userId,
                userName = user.userName,
                userPhoto = user.userPhoto,
                userPhone = user.userPhone,
                userUuid = user.userUuid,
                service = user.service,
                publicName = user.publicName,
                index = getUserIndexes().get(user.userId.value, -1),
                accountType = user.accountType,
                userHash = user.userHash
            )
        }
    }

    override fun loadUsers(resetExchangeToken: Boolean) {
        // Fetching runs on the io scheduler and results arrive on the main thread, and the
        // subscription is disposed along with the presenter. For example, loaded users 1, 2, 3
        // with usersToFilter [2] yield items for 1 and 3.
        usersSource.getUsers(context, resetExchangeToken).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).subscribe({ loadedUsers ->
            setLoadedUsers(mapToUserItems(loadedUsers.filter { it.userId !in usersToFilter }))
        }, {
            // Any load error shows an empty carousel instead of propagating.
            setLoadedUsers(emptyList())
        }).disposeOnDestroy()
    }

    override fun onUserSelected(users: List<UserItem>, index: Int) {
        usersSource.setSelectedUser(context, users[index].userId)
        loadUsers()
        // The list is shown again starting at position 0; with a single user, no update is sent to
        // the view.
        if (users.size > 1) {
            view?.updateUsers(users, 0)
        }
    }

    fun onSignUpClick() {
        statSender.sendElementClick(
            screen = screen(),
            status = AuthStatSender.Status.EXCHANGE_LOGIN,
            element = AuthStatSender.Element.SIGN_UP_BUTTON
        )
        RegistrationFunnel.trackRegistrationStart()
        RegistrationStatParamsFactory.setFlowType(RegistrationStatFlowType.AUTH_WITHOUT_PASSWORD)
        // The router switches into sign-up mode before the sign-up model starts the flow.
        router.setSignUpMode(true)
        signUpModel.startSignUp()
    }

    open fun onLoginClick() {
        statSender.sendElementClick(
            screen = screen(),
            status = AuthStatSender.Status.EXCHANGE_LOGIN,
            element = AuthStatSender.Element.LOGIN_BUTTON
        )
        // Uses the same flow type as sign-up, set before the login screen opens; openLogin
        // receives false.
        RegistrationStatParamsFactory.setFlowType(RegistrationStatFlowType.AUTH_WITHOUT_PASSWORD)
        authRouter.openLogin(false)
    }

    open fun selectUser(user: UserItem) {
        usersSource.setSelectedUser(context, user.userId)
        loadUsers()
        // Unlike onUserSelected, this reads the presenter's own item list instead of a list passed
        // in.
        if (getUserItems().size > 1) {
            view?.updateUsers(getUserItems(), 0)
        }
    }
}
