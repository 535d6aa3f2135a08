/*
 * Turns each verification method into a registration stat field named as the verification type,
 * carrying the method's fixed string value, with the two middle constructor arguments left empty.
 */
package com.vk.auth.verification.base.stats

import com.vk.stat.sak.scheme.SchemeStatSak

enum class VerificationStatType(private val value: String) : StatFieldSource {
    SMS("sms"),
    CALL("call"),
    APP("app"),
    SMS_LIBVERIFY("sms_libverify"),
    CALL_LIBVERIFY("call_libverify"),
    MOBILEID_LIBVERIFY("mobileid_libverify"),
    CALLIN_LIBVERIFY("callin_libverify"),
    EMAIL("email"),
    PUSH("ecosystem_push"),
    PASSKEY("passkey"),
    RESERVE_CODE("reserve_code");

    /**
     * The string value is sent as it is, so PUSH reports ecosystem_push rather than its constant
     * name.
     */
    override fun toStatItem(): SchemeStatSak.RegistrationFieldItem {
        return SchemeStatSak.RegistrationFieldItem(
                SchemeStatSak.RegistrationFieldItem.Name.VERIFICATION_TYPE,
                "",
                "",
                this.value
        )
    }
}
