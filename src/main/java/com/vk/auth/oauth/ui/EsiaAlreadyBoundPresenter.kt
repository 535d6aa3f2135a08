package com.vk.auth.oauth.ui

import com.vk.auth.base.AuthView
import com.vk.auth.base.BaseAuthPresenter
import com.vk.auth.main.AuthStatSender
import com.vk.superapp.api.states.VkAuthState

/**
 * The sheet of a Gosuslugi account that is bound to another account already: the user signs in to
 * that account, or enters another phone instead.
 */
class EsiaAlreadyBoundPresenter : BaseAuthPresenter<AuthView>() {

    override fun screen(): AuthStatSender.Screen = AuthStatSender.Screen.UNKNOWN

    /** With [signIn] the sign-in goes on with [authState], the bound account's; else the phone entry opens. */
    fun continueAuth(authState: VkAuthState, signIn: Boolean) {
        if (signIn) login(authState) else signUpRouter.openEnterPhone()
    }
}
