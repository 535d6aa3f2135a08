package games.my.mrgs.age.gate

/** The user's age range as the store reports it; approval date in epoch milliseconds. */
interface MRGSAgeRangeResponse {
    val legalStatus: MRGSAgeRangeLegalStatus
    val installId: String?
    val ageLower: Int?
    val ageUpper: Int?
    val mostRecentApprovalDate: Long?
}
