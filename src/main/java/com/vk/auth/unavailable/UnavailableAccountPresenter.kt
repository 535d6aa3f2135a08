package com.vk.auth.unavailable

import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.restore.RestoreNavValue
import com.vk.auth.restore.RestoreReason

/** The unavailable account of [phone]: its access is restored, or another number is entered. */
internal class UnavailableAccountPresenter(private val phone: String) {

    fun onPositiveButtonClick() =
        VkClientAuthLib.authRouter.openRestore(RestoreReason.ForgetPassword(phone, null, RestoreNavValue.AUTH_SCREEN))

    fun onNeutralButtonClick() = VkClientAuthLib.authRouter.openEnterPhone()
}
