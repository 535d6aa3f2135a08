package com.vk.superapp.multiaccount.api

import androidx.fragment.app.FragmentManager

/** The sheet that lists the accounts signed in on this device to pick one. */
interface MultiAccountSwitcher {
    fun show(fragmentManager: FragmentManager, entryPoint: MultiAccountEntryPoint, launchMode: SwitcherLaunchMode)
}

/**
 * Where the switcher was opened from; [from] names it in the statistics, [isOnboarding]: opened from the
 * onboarding. It rides in a sign-in's extras (see com.vk.auth.multiaccount.entryPoint).
 */
sealed class MultiAccountEntryPoint(val from: String = "unknown", val isOnboarding: Boolean = false) : java.io.Serializable {
    class Unknown : MultiAccountEntryPoint()

    // The other places the switcher opens from
    class LongTap(isOnboarding: Boolean = false) : MultiAccountEntryPoint("long_tap", isOnboarding)
    class SuperappMenu(isOnboarding: Boolean = false) : MultiAccountEntryPoint("superapp_menu", isOnboarding)
    class Settings(isOnboarding: Boolean = false) : MultiAccountEntryPoint("settings", isOnboarding)
    class Deeplink(isOnboarding: Boolean = false) : MultiAccountEntryPoint("deeplink", isOnboarding)
    class Logout : MultiAccountEntryPoint("logout")
    class Push : MultiAccountEntryPoint("push")
    class SettingsLogout : MultiAccountEntryPoint("settings_logout")
    class LK : MultiAccountEntryPoint("lk")
    class ProfileMenu : MultiAccountEntryPoint("profile_menu")
    class Miniapp : MultiAccountEntryPoint("miniapp")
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
