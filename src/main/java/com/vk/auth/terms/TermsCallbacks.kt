package com.vk.auth.terms

/** The links of the legal notes under a sign-in button. */
interface TermsCallbacks {
    fun onPrivacyPolicyClick()

    fun onServiceTermsClick()
}
