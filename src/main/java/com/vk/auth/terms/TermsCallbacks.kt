package com.vk.auth.terms

import com.vk.auth.main.VkClientAuthLib
import com.vk.core.extensions.toUri
import com.vk.superapp.bridges.BrowserBridge

/** The links of the legal notes under a sign-in button; by default they open the client's pages in the browser. */
interface TermsCallbacks {
    fun onTermsClick() = open(VkClientAuthLib.authModel.getUserAgreementLink(""))

    fun onPrivacyClick() = open(VkClientAuthLib.authModel.getPrivacyPolicyLink(""))

    private fun open(link: String) = VkClientAuthLib.appContext.let {
        BrowserBridge.openUrl(it, link.toUri())
    }
}
