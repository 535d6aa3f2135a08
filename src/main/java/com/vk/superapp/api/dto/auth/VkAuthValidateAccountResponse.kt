package com.vk.superapp.api.dto.auth

/**
 * The server's answer to a login check: whether the login is a phone, the session [sid] that the
 * next steps continue, the ways the account can sign in ([flows], the preferred first) and, where the
 * server chose one, the [nextStep].
 */
class VkAuthValidateAccountResponse(
    val isPhone: Boolean,
    val sid: String?,
    val flows: List<ValidateAccountFlow>,
    val nextStep: NextStep? = null
) {
    /** A way to sign in. */
    enum class ValidateAccountFlow {
        PASSKEY, PASSWORD, PHONE;

        companion object {
            /** The password alone. */
            val passwordOnlyFlows = listOf(PASSWORD)

            /** A code sent to the phone alone (sign-in without a password). */
            val phoneOnlyFlows = listOf(PHONE)

            /** The password first, with the phone code as another way. */
            val passwordFlows = listOf(PASSWORD, PHONE)

            /** The phone code first, then the password. */
            val phoneFlows = listOf(PHONE, PASSWORD)
        }
    }

    /**
     * The verification the server asks for next: [verificationMethod] by name, whether the user may
     * pick [hasOtherMethods], and the libverify session ([externalId], [serviceCode]) where it is one.
     */
    class NextStep(
        val verificationMethod: String?,
        val hasOtherMethods: Boolean,
        val externalId: String? = null,
        val serviceCode: String? = null
    )
}
