package com.vk.auth.verification.checkaccess

import com.vk.auth.main.AuthCallback

/** Tells a listener that the access check passed and gave [access]. */
class AccessCheckResult(private val access: String) : (AuthCallback) -> Unit {
    override fun invoke(callback: AuthCallback) = callback.onAccessApproved(access)
}
