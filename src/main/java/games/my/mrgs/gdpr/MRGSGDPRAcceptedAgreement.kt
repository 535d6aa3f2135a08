package games.my.mrgs.gdpr

/** The agreement the user accepted: its version, when, with which publisher and advertising consent. */
interface MRGSGDPRAcceptedAgreement {
    val version: Int
    val timestamp: Long
    val isAdvertisingConsent: Boolean
    val publisher: String?
    val uid: String
}
