package games.my.mrgs.age.gate

/**
 * An enum class that holds Age Gate related errors
 *
 * @property code: An error code
 * @property message: An error message
 */
public enum class MRGSAgeGateErrors(
    public val code: Int,
    public val message: String,
) {
    /**
     * This platform is not supported by Age Gate
     */
    NOT_SUPPORTED_PLATFORM(-300, "This platform is not supported"),

    /**
     * Request reached timeout
     */
    TIMEOUT_ERROR(-301, "Request reached timeout"),

    /**
     * Request was skipped
     */
    SKIPPED(-302, "Request was skipped"),

    /**
     * Invalid params
     */
    INVALID_PARAMS(-303, "Invalid params"),

    /**
     * An internal error occurred
     */
    INTERNAL_ERROR(-500, "Internal error"),
}
