package games.my.mrgs.age.gate.internal.exceptions

/** The store app needed for the age range is missing or too old. */
class AgeRangeApiException(code: Int, message: String) : ApiException(code, message)
