package com.vk.auth.ui.multiaccount

import com.vk.superapp.multiaccount.api.MultiAccountUser

/** Shows the account that the selector stands on. */
interface MultiAccountSelectorView {
    fun setState(state: MultiAccountSelectorState)
}

/** The selector's account. */
data class MultiAccountSelectorState(val user: MultiAccountUser)

/** Whether the selector opens the switcher: not with a single account. */
enum class VkMultiAccountSelectorMode {
    DEFAULT, SELECTION_DISABLED_MODE
}
