/*
 * Forwards a tertiary button click to the AuthCallback it receives.
 */
package com.vk.auth.ui.fastlogin

import com.vk.auth.main.AuthCallback

internal object TertiaryButtonClickAction : Function1<AuthCallback, Unit> {
    override fun invoke(it: AuthCallback) {
        it.onTertiaryButtonClick()
    }
}
