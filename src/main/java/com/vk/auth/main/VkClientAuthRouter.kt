package com.vk.auth.main

import com.vk.auth.ui.password.askpassword.VkAskPasswordData
import com.vk.auth.ui.password.askpassword.VkAskPasswordView

/**
 * The router of a [VkClientAuthActivity]: the password screen shows in that activity; every other
 * step opens as the library's router opens it.
 */
class VkClientAuthRouter(private val activity: VkClientAuthActivity) : AuthRouter by VkClientAuthLib.authRouter {

    /** Shows the ask-password screen for [askPasswordData]. */
    fun openEnterPassword(askPasswordData: VkAskPasswordData) {
        activity.setContentView(VkAskPasswordView(activity).apply { setAskPasswordData(askPasswordData) })
    }

    /** Leaves the host without a result. */
    fun goBack() = activity.leave()
}
