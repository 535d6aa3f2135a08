/*
 * A Launcher case that carries the EnrollmentProcess of a successful enrollment.
 */
package ru.evtatia.sdk.auth.select

import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcess

internal data class EnrollmentSuccess(
    val enrollmentProcess: EnrollmentProcess,
) : Launcher()
