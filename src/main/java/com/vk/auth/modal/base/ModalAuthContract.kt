package com.vk.auth.modal.base

import com.vk.dto.common.id.UserId
import com.vk.superapp.multiaccount.api.MultiAccountUser

/** The confirmation sheet's presenter, driving the view [V]. */
interface ModalAuthContract<V> {
    fun showModalAuthInfo(info: ModalAuthInfo)

    fun onAccountSelected(selectedUser: MultiAccountUser)

    fun onQrUserTypeSelected(selectedUserId: UserId, selectedUserType: SelectedQrUserType)

    fun onMultiAccountSwitcherToggled(expanded: Boolean)

    /** The error dialog's retry: the last confirmation is sent again. */
    fun retryAuth()

    /** The error dialog's close: the sheet is left. */
    fun dismissAuth()

    fun onDestroy()
}
