package ru.evtatia.sdk.auth.api.enrollment

import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcess

/** The sign-in server's enrollment of a new account. */
interface EnrollmentRepository {
    suspend fun startEnrollment(): EnrollmentProcess

    suspend fun acceptTerms(processId: String): EnrollmentProcess

    suspend fun setEmail(processId: String, email: String): EnrollmentProcess

    suspend fun confirmEmail(processId: String, secret: String): EnrollmentProcess

    suspend fun setPhone(processId: String, phone: String): EnrollmentProcess

    suspend fun confirmPhone(processId: String, secret: String): EnrollmentProcess

    suspend fun setPassword(processId: String, password: String): EnrollmentProcess

    suspend fun chooseAccount(processId: String, uid: String?): EnrollmentProcess

    /** The sign-in of a process whose authorization was confirmed outside the flow (second factor). */
    suspend fun acquireAuthorization(processId: String): EnrollmentProcess
}
