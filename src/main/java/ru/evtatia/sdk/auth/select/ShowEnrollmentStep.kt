/*
 * A ShowStep case that wraps an EnrollmentProcess to be shown as a step.
 */
package ru.evtatia.sdk.auth.select

import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcess

internal data class ShowEnrollmentStep(val enrollmentProcess: EnrollmentProcess) : ShowStep()
