/*
 * Drives the multi-account "add account" exchange login screen on top of the base exchange login
 * presenter. Each user action (login tap, selecting, removing or logging in with a user) first
 * sends a MultiAccountAnalytics event tagged with the same event screen, then defers to the base
 * behaviour. The overrides for view attach and "another way" instead run the base step first and
 * then record a registration funnel step.
 */
package com.vk.auth.init.exchange2

import android.os.Bundle
import com.vk.auth.init.exchange.ExchangeLoginPresenter
import com.vk.auth.init.exchange.ExchangeLoginView
import com.vk.auth.main.AuthStatSender
import com.vk.dto.common.id.UserId
import com.vk.registration.funnels.RegistrationFunnel
import com.vk.stat.sak.scheme.SchemeStatSak
import com.vk.superapp.api.analytics.RegistrationStatFlowType
import com.vk.superapp.api.analytics.RegistrationStatParamsFactory
import com.vk.superapp.api.dto.auth.UserItem
import com.vk.superapp.bridges.LogoutReason
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.multiaccount.api.MultiAccountAnalytics

class ExchangeLoginPresenter2(
    savedState: Bundle?,
    usersToFilter: List<UserId>,
    private val analytics: MultiAccountAnalytics
) : ExchangeLoginPresenter(savedState, usersToFilter) {
    // Id of the user of the current session, resolved on first use
    private val currentUserId by lazy {
        // Because this is lazy, the session is read when the first event is tracked, not when the
        // presenter is constructed.
        SuperappBridges.session().currentSession().userId()
    }

    /**
     * Shared by every analytics event this presenter sends.
     */
    private val eventScreen: SchemeStatSak.EventScreen = SchemeStatSak.EventScreen.MULTI_ACC_ADD_ACCOUNT

    override val allowAddAccount: Boolean = true

    override fun onLoginClick() {
        // Analytics goes first. The flow type is set before openLogin so that registration stats
        // from the opened login screen report AUTH_WITHOUT_PASSWORD.
        analytics.track(
            MultiAccountAnalytics.Event(
                screen = eventScreen,
                eventType = SchemeStatSak.TypeRegistrationItem.EventType.MULTIACC_ADD_ANOTHER_ACCOUNT_TAP,
                targetUserId = currentUserId,
                extraFields = listOf(null)
            )
        )

        statSender.sendClick(authScreen, AuthStatSender.Status.EXCHANGE_LOGIN, AuthStatSender.Element.LOGIN_BUTTON)
        RegistrationStatParamsFactory.setFlowType(RegistrationStatFlowType.AUTH_WITHOUT_PASSWORD)
        // The second argument keeps its default value
        authRouter.openLogin(false, fromMultiAccount = true)
    }

    override fun selectUser(user: UserItem) {
        analytics.track(
            MultiAccountAnalytics.Event(
                screen = eventScreen,
                eventType = SchemeStatSak.TypeRegistrationItem.EventType.DROP_ACCOUNT_TAP,
                targetUserId = currentUserId,
                extraFields = listOf(null)
            )
        )

        super.selectUser(user)
    }

    override fun removeUser(user: UserItem) {
        analytics.track(
            MultiAccountAnalytics.Event(
                screen = eventScreen,
                eventType = SchemeStatSak.TypeRegistrationItem.EventType.FULL_LOGOUT,
                targetUserId = user.userId,
                extraFields = listOf(
                    SchemeStatSak.RegistrationFieldItem(
                        SchemeStatSak.RegistrationFieldItem.Name.LOGOUT_REASON,
                        "",
                        "",
                        LogoutReason.DROP_ACCOUNT_TAP.name.lowercase()
                    )
                )
            )
        )

        super.removeUser(user)
    }

    override fun attachView(view: ExchangeLoginView) {
        // The base attach runs first, so the funnel step is logged only after the view is bound.
        super.attachView(view)
        RegistrationFunnel.MultiAccountFunnel.showMultiAccAddAccount()
    }

    override fun chooseAnotherWay() {
        super.chooseAnotherWay()
        RegistrationFunnel.MultiAccountFunnel.logMultiAccAddAccount()
    }

    override fun loginWithUser(userEntry: UserItem, from: AuthStatSender.Element) {
        analytics.track(
            MultiAccountAnalytics.Event(
                screen = eventScreen,
                eventType = SchemeStatSak.TypeRegistrationItem.EventType.MULTI_ACC_ADD_ACCOUNT_TAP,
                targetUserId = currentUserId,
                extraFields = listOf(null)
            )
        )

        // The event is tracked before delegating, so it is sent whatever the base login then does.
        super.loginWithUser(userEntry, from)
    }
}
