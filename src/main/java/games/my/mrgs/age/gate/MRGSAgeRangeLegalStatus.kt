package games.my.mrgs.age.gate

/**
 * Legal status of the user's age range
 */
public enum class MRGSAgeRangeLegalStatus {
    VERIFIED,
    SUPERVISED,
    SUPERVISED_APPROVAL_PENDING,
    SUPERVISED_APPROVAL_DENIED,
    UNKNOWN,
    /**
     * Used by the Google and Samsung gates when the store returns an unrecognised status.
     */
    EMPTY,
}
