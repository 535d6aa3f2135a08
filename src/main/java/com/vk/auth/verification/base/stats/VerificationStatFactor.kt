/*
 * Maps each verification factor to its numeric code and reports it as a registration stat field
 * named as the verification factor number, with the code as text.
 */
package com.vk.auth.verification.base.stats

import com.vk.stat.sak.scheme.SchemeStatSak

enum class VerificationStatFactor(private val code: Int) : StatFieldSource {
    FIRST(1),
    SECOND(2);

    override fun toStatItem(): SchemeStatSak.RegistrationFieldItem {
        return SchemeStatSak.RegistrationFieldItem(
                SchemeStatSak.RegistrationFieldItem.Name.VERIFICATION_FACTOR_NUMBER,
                "",
                "",
                this.code.toString()
        )
    }
}
