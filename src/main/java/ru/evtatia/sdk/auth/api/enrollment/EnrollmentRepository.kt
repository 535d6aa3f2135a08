package ru.evtatia.sdk.auth.api.enrollment

import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcess

/** The sign-in server's enrollment of a new account. */
interface EnrollmentRepository {
    suspend fun startEnrollment(): EnrollmentProcess

    suspend fun acceptTerms(processId: String): EnrollmentProcess
}
