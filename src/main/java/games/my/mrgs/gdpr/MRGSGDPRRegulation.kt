package games.my.mrgs.gdpr

/** The privacy regulation the user's agreement falls under. */
enum class MRGSGDPRRegulation {
    GDPR,
    PIPA,
    NONE,
}
