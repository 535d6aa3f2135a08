package com.vk.auth.restore

/**
 * Why the account's restore was opened.
 */
sealed class RestoreReason {
    /** The user forgot the password of [login], on the screen [navValue]. */
    class ForgetPassword(val login: String?, val serviceToken: String?, val navValue: RestoreNavValue) : RestoreReason()

    /** No way to check [login] is left. */
    class NoAvailableVerificationMethodsError(val login: String?) : RestoreReason()

    /** The passkey of [login] can't be used. */
    class PasskeyIsUnavailable(val login: String?) : RestoreReason()

    // The owner cancelled the account of [login] (session [sid]).
    class CancelByOwner(val sid: String, val login: String?) : RestoreReason()

    // The user chose to restore the primary factor (the password) of [publicLogin].
    class PrimaryFactorChoice(val publicLogin: String?) : RestoreReason()

    // The phone typed at sign-up, [phoneNumber], belongs to another account
    class AlreadyUsedPhone(val phoneNumber: String?) : RestoreReason()
}
