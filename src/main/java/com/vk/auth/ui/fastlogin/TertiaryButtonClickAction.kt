package com.vk.auth.ui.fastlogin

import com.vk.auth.main.AuthScreenListener

internal object TertiaryButtonClickAction : Function1<AuthScreenListener, Unit> {
    override fun invoke(it: AuthScreenListener) {
        // Calls onTertiaryButtonClick on each listener passed in.
        it.onTertiaryButtonClick()
    }
}
