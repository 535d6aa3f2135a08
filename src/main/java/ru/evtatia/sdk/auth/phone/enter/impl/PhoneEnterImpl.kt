/*
 * Collects the phone number for a process and sends it with its calling code. The interactor
 * checks expiry by server time and picks a repository by process type. The factory's reducer picks
 * the starting country, tracks country changes, and on submit builds "+" followed by the calling
 * code and the digits. An EnrollmentProcessAcquireAuthorization answer is held in a factory field
 * and released as NextStep only when ConfirmResultReceived brings its id. Because that field
 * belongs to the factory, every view model the factory creates shares it.
 */
package ru.evtatia.sdk.auth.phone.enter.impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.api.AuthProcess
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.analytics.AnalyticsLogger
import ru.evtatia.sdk.auth.api.account.PhoneChangeRepository
import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepository
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessAcquireAuthorization
import ru.evtatia.sdk.auth.api.model.TechnicalFailure
import ru.evtatia.sdk.auth.api.passwordRecovery.PasswordRecoveryRepository
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationV2Repository
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository
import ru.evtatia.sdk.auth.phone.enter.BackPressed
import ru.evtatia.sdk.auth.phone.enter.ConfirmResultReceived
import ru.evtatia.sdk.auth.phone.enter.CountryChangedState
import ru.evtatia.sdk.auth.phone.enter.CountryInputState
import ru.evtatia.sdk.auth.phone.enter.CountryOnlyState
import ru.evtatia.sdk.auth.phone.enter.CountryPickerDismissed
import ru.evtatia.sdk.auth.phone.enter.CountrySelected
import ru.evtatia.sdk.auth.phone.enter.IdentificationInfoClosed
import ru.evtatia.sdk.auth.phone.enter.IdleState
import ru.evtatia.sdk.auth.phone.enter.PhoneEnterStarted
import ru.evtatia.sdk.auth.phone.enter.PhoneHelpClicked
import ru.evtatia.sdk.auth.phone.enter.PhoneSubmitted
import ru.evtatia.sdk.auth.phone.enter.SelectedCountry
import ru.evtatia.sdk.auth.ui.compose.NextStep
import ru.evtatia.sdk.march.SelectAccountViewModel

interface PhoneEnterInteractor {
    suspend fun isExpired(expireAt: OffsetDateTime?): Boolean

    suspend fun enterPhone(processType: ProcessType, processId: String, phone: String): AuthProcess
}

/** Sends the full phone number (calling code and number) to the enrollment process. */
class PhoneEnterInteractorImpl(
    private val enrollmentRepository: EnrollmentRepository? = null,
    private val registrationV2Repository: RegistrationV2Repository? = null,
    private val passwordRecoveryRepository: PasswordRecoveryRepository,
    private val serverTimeRepository: ServerTimeRepository,
    private val phoneChangeRepository: PhoneChangeRepository? = null,
) : PhoneEnterInteractor {
    /**
     * A null expireAt is never expired; otherwise the check is strictly after, by server time.
     */
    override suspend fun isExpired(expireAt: OffsetDateTime?) = expireAt != null && serverTimeRepository.now().isAfter(expireAt)

    /**
     * Any type other than CHANGE_PHONE and PASSWORD_RECOVERY goes to enrollmentRepository, which
     * must then be non-null.
     */
    override suspend fun enterPhone(processType: ProcessType, processId: String, phone: String): AuthProcess =
        when (processType) {
            ProcessType.CHANGE_PHONE -> phoneChangeRepository!!.setPhone(processId, phone)
            ProcessType.PASSWORD_RECOVERY -> passwordRecoveryRepository.setPhone(processId, phone)
            else -> enrollmentRepository!!.setPhone(processId, phone)
        }
}

class PhoneEnterAnalyticsMapper(private val analyticsLogger: AnalyticsLogger) {
    /**
     * Logs with no parameters.
     */
    fun submitted() = analyticsLogger.log("phoneEnter.submit", emptyMap())
}

/** Effects of the phone step besides [NextStep]. */
data object ShowCountryPicker
data object CancelStep
data class ShowFailure(val failure: TechnicalFailure)
data class StartConfirmation(val processId: String)
data object ShowIdentificationSheet
data object OpenIdentification

/**
 * modelClass is not checked, and the result is cast unchecked to T.
 */
class PhoneEnterViewModelFactory(private val interactor: PhoneEnterInteractor, private val analyticsMapper: PhoneEnterAnalyticsMapper?) : ViewModelProvider.Factory {
    /** The answer that sent the user to confirm the process outside the flow: once confirmed, it is the next step. */
    private var awaitingConfirmation: AuthProcess? = null

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SelectAccountViewModel(IdleState) { state, action ->
        when (action) {
            // The prefilled country (by its country code) or the first offered one; several
            // countries and none prefilled: the user picks first.
            is PhoneEnterStarted -> {
                // For example, with codes [A(ru), B(kz)], a countryCode of "kz" gives B, "xx"
                // gives A, and an empty list gives null.
                val country = action.countryCallingCodes.firstOrNull { it.countryCode == action.countryCode } ?: action.countryCallingCodes.firstOrNull()
                when {
                    // With no countries offered, the step stays idle and any prefilled phone is
                    // dropped.
                    country == null -> setState(IdleState)
                    action.phone != null -> setState(CountryInputState(country, action.phone))
                    else -> setState(CountryOnlyState(country))
                }
                // The picker opens only when no country code was passed and more than one country
                // is offered; an unmatched code falls back to the first country without opening
                // it.
                if (action.countryCode == null && action.countryCallingCodes.size > 1) sendEffect(ShowCountryPicker)
            }
            is CountrySelected -> setState(CountryChangedState(SelectedCountry(action.code)))
            // The state is published again unchanged.
            CountryPickerDismissed -> setState(state)
            is PhoneSubmitted -> {
                analyticsMapper?.submitted()
                // Analytics is logged before the check, so expired submits are counted too.
                if (interactor.isExpired(action.expireAt)) {
                    sendEffect(ShowFailure(TechnicalFailure("expired")))
                } else {
                    // From IdleState the code is null and only "+" is put before the digits.
                    val code = when (state) {
                        is CountryInputState -> state.countryCallingCode
                        is CountryOnlyState -> state.countryCallingCode
                        is CountryChangedState -> state.country.code
                        else -> null
                    }
                    // Spaces, brackets, dashes and any typed "+" are dropped. For example, code 7
                    // and "(912) 345-67-89" give "+79123456789".
                    val phone = action.phone.filter { it.isDigit() }
                    // A process that wants the phone confirmed outside the flow goes to the two-factor screen first.
                    when (val next = interactor.enterPhone(action.processType, action.processId, "+" + code?.callingCode.orEmpty() + phone)) {
                        is EnrollmentProcessAcquireAuthorization -> {
                            // The process is stored before the effect is sent, so that a later
                            // ConfirmResultReceived with this id can release it.
                            awaitingConfirmation = next
                            sendEffect(StartConfirmation(next.id))
                        }
                        else -> sendEffect(NextStep(next))
                    }
                }
            }
            // Back cancels the step; help opens the identification sheet, and closing that info
            // opens identification. None of these change the state.
            BackPressed -> sendEffect(CancelStep)
            PhoneHelpClicked -> sendEffect(ShowIdentificationSheet)
            IdentificationInfoClosed -> sendEffect(OpenIdentification)
            is ConfirmResultReceived -> awaitingConfirmation?.takeIf { it.id == action.processId }?.let { sendEffect(NextStep(it)) } ?: setState(state)
        }
    } as T
}
