package com.vk.superapp.multiaccount.api

import com.vk.auth.modal.base.SelectedQrUserType
import com.vk.dto.common.id.UserId

/**
 * One account signed in on this device: [name] as it is shown, [info] under it (the phone), and
 * whether it may confirm a sign-in ([userType]).
 */
data class MultiAccountUser(
    val userId: UserId,
    val name: String = "",
    val info: String = "",
    private val type: SelectedQrUserType = SelectedQrUserType.NORMAL
) {
    fun userType(): SelectedQrUserType = type
}
