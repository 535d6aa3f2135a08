/*
 * Exposes a Compliance as the public MRGSGDPRAgreement by delegating each property to it; nothing
 * is cached, so every read goes to the wrapped object.
 */
package games.my.mrgs.gdpr.internal

import games.my.mrgs.gdpr.MRGSGDPRAgreement
import games.my.mrgs.gdpr.MRGSGDPRRegulation

internal class ComplianceAgreement(private val compliance: Compliance) : MRGSGDPRAgreement {

    override val version: Int
        get() = compliance.agreementVersion

    override val date: Long
        get() = compliance.agreementTime

    override val publisher: String
        get() = compliance.publisher

    /**
     * PIPA is checked first, so a reply flagging both PIPA and GDPR reports PIPA; CCPA, COPPA or
     * LGPD flags alone yield NONE.
     */
    override val regulation: MRGSGDPRRegulation
        get() = when {
            compliance.isUnderPIPA -> MRGSGDPRRegulation.PIPA
            compliance.isUnderGDPR -> MRGSGDPRRegulation.GDPR
            else -> MRGSGDPRRegulation.NONE
        }

    override fun toString(): String {
        return "Agreement(version=${compliance.agreementVersion}, " +
                "date=${compliance.agreementTime}, " +
                "publisher='${compliance.publisher}'" +
                "regulation=${regulation}, " +
                ")"
    }
}
