/*
 * Holds one age-range answer from a store as an immutable data class. The builder and the invoke
 * operator let code write AgeRangeResponse { ... } and set only the fields it has, leaving the
 * rest at their defaults.
 */
package games.my.mrgs.age.gate.internal

import games.my.mrgs.age.gate.MRGSAgeRangeLegalStatus
import games.my.mrgs.age.gate.MRGSAgeRangeResponse

internal data class AgeRangeResponse(
    override val legalStatus: MRGSAgeRangeLegalStatus,
    override val installId: String?,
    override val ageLower: Int?,
    override val ageUpper: Int?,
    override val mostRecentApprovalDate: Long?,
) : MRGSAgeRangeResponse {

    class Builder {
        /**
         * If the block sets nothing, the result is legal status EMPTY with every other field null.
         */
        var legalStatus: MRGSAgeRangeLegalStatus = MRGSAgeRangeLegalStatus.EMPTY
        var installId: String? = null
        var ageLower: Int? = null
        var ageUpper: Int? = null
        var mostRecentApprovalDate: Long? = null

        fun build() = AgeRangeResponse(legalStatus, installId, ageLower, ageUpper, mostRecentApprovalDate)
    }

    companion object {
        /**
         * Creates a fresh Builder, runs the block on it, then builds.
         */
        operator fun invoke(block: Builder.() -> Unit): AgeRangeResponse = Builder().apply(block).build()
    }
}
