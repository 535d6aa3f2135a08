/*
 * Value holder for an accepted agreement, with the data class's value equality, copy and toString.
 */
package games.my.mrgs.gdpr.internal

import games.my.mrgs.gdpr.MRGSGDPRAcceptedAgreement

internal data class AcceptedAgreementImpl(
    override val version: Int,
    override val timestamp: Long,
    override val isAdvertisingConsent: Boolean,
    override val publisher: String?,
    override val uid: String,
) : MRGSGDPRAcceptedAgreement
