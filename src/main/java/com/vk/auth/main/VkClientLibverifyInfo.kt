/*
 * Holds libverify settings: a check flag that is re-evaluated on every read, skip and silent
 * flags, and storage keys built from one prefix. Only createDefault builds instances, because the
 * constructor is private.
 */
package com.vk.auth.main

class VkClientLibverifyInfo private constructor(
    private val enabledCheck: () -> Boolean,
    keyPrefix: String,
    private val parameters: Array<String>,
    private val silentMode: Boolean,
    private val allowSkip: Boolean
) {

    val otpAuthKey: String = keyPrefix + "otp_auth"
    val registrationKey: String = keyPrefix + "registration"
    /**
     * Here the prefix goes in the middle, so the prefix "x_" gives "notify_x_verification". The
     * other keys put the prefix first, as in "x_otp_auth".
     */
    val notifyVerificationKey: String = "notify_" + keyPrefix + "verification"
    private val fastRestoreKey: String = keyPrefix + "fast_restore"
    val passwordlessAuthKey: String = keyPrefix + "passwordless_auth"
    val cuaKey: String = keyPrefix + "cua"

    val isAllowSkip: Boolean
        get() = allowSkip

    val isSilentMode: Boolean
        get() = silentMode

    /**
     * The lambda is called on every read, so the value can change between reads.
     */
    val isCheckEnabled: Boolean
        get() = enabledCheck()

    companion object {

        private const val libverifyMethodSelectorFragmentClass =
            "com.vk.auth.verification.otp.method_selector.libverify.LibverifyCheckFragment"
        private const val libverifyCheckFragmentClass =
            "com.vk.auth.verification.libverify.LibverifyCheckFragment"

        // Builds an instance whose check is always false, with both flags off and an empty prefix,
        // so the keys are bare, for example "otp_auth" and "notify_verification".
        fun createDefault(): VkClientLibverifyInfo {
            return VkClientLibverifyInfo(
                enabledCheck = { false },
                keyPrefix = "",
                parameters = arrayOf(),
                silentMode = false,
                allowSkip = false
            )
        }
    }
}
