package com.vk.superapp.api.dto.account

/** The server's judgement of a new password: its [securityLevel], with a [message] for the user. */
class AccountCheckPasswordResponse(val securityLevel: SecurityLevel, val message: String?) {
    /** ERROR: the check failed; INVALID: not allowed; NORMAL: allowed but weak; OK: strong. */
    enum class SecurityLevel { ERROR, INVALID, NORMAL, OK }
}
