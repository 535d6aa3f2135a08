package com.vk.superapp.multiaccount.impl

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.vk.superapp.multiaccount.api.MultiAccountData
import com.vk.superapp.multiaccount.api.MultiAccountEntryPoint
import com.vk.superapp.multiaccount.api.MultiAccountSwitcher
import com.vk.superapp.multiaccount.api.MultiAccountUser
import com.vk.superapp.multiaccount.api.SwitcherActionCallback
import com.vk.superapp.multiaccount.api.SwitcherLaunchMode

/** Lists the accounts of [data]; the one tapped goes to the launch mode's callback and the list closes. */
class MultiAccountSwitcherImpl(private val data: MultiAccountData) : MultiAccountSwitcher {
    override fun show(fragmentManager: FragmentManager, entryPoint: MultiAccountEntryPoint, launchMode: SwitcherLaunchMode) {
        val sheet = MultiAccountSwitcherSheet()
        sheet.users = data.users()
        sheet.callback = (launchMode as SwitcherLaunchMode.SwitcherCallbackMode).callback
        sheet.show(fragmentManager, TAG)
    }

    companion object {
        const val TAG = "multi_account_switcher"
    }
}

/** The switcher's list; a restored one (with no accounts handed over) closes at once. */
class MultiAccountSwitcherSheet : DialogFragment() {
    internal var users: List<MultiAccountUser> = emptyList()
    internal var callback: SwitcherActionCallback? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (callback == null) dismissAllowingStateLoss()
        return AlertDialog.Builder(requireContext())
            .setItems(users.map { it.name.ifEmpty { it.info } }.toTypedArray()) { _, which -> callback?.onUserSelected(users[which]) }
            .create()
    }
}
