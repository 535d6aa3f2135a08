package com.vk.superapp.multiaccount.api

import androidx.fragment.app.FragmentManager

/** The sheet that lists the accounts signed in on this device to pick one. */
interface MultiAccountSwitcher {
    fun show(fragmentManager: FragmentManager, entryPoint: MultiAccountEntryPoint, launchMode: SwitcherLaunchMode)
}

/** Where the switcher was opened from. */
sealed class MultiAccountEntryPoint {
    class Unknown : MultiAccountEntryPoint()
}

/** What the switcher does with the account picked. */
sealed class SwitcherLaunchMode {
    /** Hands it to [callback]. */
    class SwitcherCallbackMode(val callback: SwitcherActionCallback) : SwitcherLaunchMode()
}

/** Told of the account picked in the switcher. */
interface SwitcherActionCallback {
    fun onUserSelected(user: MultiAccountUser) = Unit
}
