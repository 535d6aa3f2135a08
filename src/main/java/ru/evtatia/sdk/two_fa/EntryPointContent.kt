/*
 * Builds the two-factor confirmation UI for an EntryPointActivity. Each time renderEntryPoint
 * runs, it creates one interactor for each confirmation kind. It hands them to TwoFaNavHost,
 * together with the activity's config, its resource mapper and the SDK-wide analytics logger. When
 * confirmation succeeds, the activity's result is set to RESULT_OK before it finishes. When the
 * flow is closed, the activity only finishes.
 */
package ru.evtatia.sdk.two_fa

import android.app.Activity
import androidx.compose.runtime.Composable
import ru.evtatia.sdk.two_fa.di.TwoFaComponent
import ru.evtatia.sdk.two_fa.emailConfirm.impl.EmailConfirmInteractor
import ru.evtatia.sdk.two_fa.emailConfirm.impl.EmailConfirmInteractorImpl
import ru.evtatia.sdk.two_fa.entryPoint.impl.EntryPointInteractor
import ru.evtatia.sdk.two_fa.entryPoint.impl.EntryPointInteractorImpl
import ru.evtatia.sdk.two_fa.phoneCall.impl.PhoneCallInteractor
import ru.evtatia.sdk.two_fa.phoneCall.impl.PhoneCallInteractorProvider
import ru.evtatia.sdk.two_fa.smsConfirm.impl.SmsConfirmInteractor
import ru.evtatia.sdk.two_fa.smsConfirm.impl.SmsConfirmInteractorProvider

internal class EntryPointContent(private val activity: EntryPointActivity, private val component: TwoFaComponent) {

    @Composable
    fun renderEntryPoint() {
        // These are not wrapped in remember, so a recomposition builds new interactors, and each
        // one gets its own call to component.authenticatorRepository().
        val entryPointInteractor = EntryPointInteractorImpl(component.authenticatorRepository()) as EntryPointInteractor
        val smsConfirmInteractor = SmsConfirmInteractorProvider(component.authenticatorRepository()) as SmsConfirmInteractor
        val phoneCallInteractor = PhoneCallInteractorProvider(component.authenticatorRepository()) as PhoneCallInteractor
        val emailConfirmInteractor = EmailConfirmInteractorImpl(component.authenticatorRepository()) as EmailConfirmInteractor
        val config = activity.config
        val resourceMapper = activity.resourceMapper
        val logger = EvtaTiaTwoFa.twoFaAnalyticsLogger

        TwoFaNavHost(
            entryPointInteractor = entryPointInteractor,
            smsConfirmInteractor = smsConfirmInteractor,
            phoneCallInteractor = phoneCallInteractor,
            emailConfirmInteractor = emailConfirmInteractor,
            config = config,
            resourceMapper = resourceMapper,
            logger = logger,
            onConfirmSuccess = { finishWithResultOk(activity) },
            onConfirmClosed = activity::finish
        )
    }

    /**
     * setResult has to run before finish so that the caller receives RESULT_OK. The close path
     * calls finish alone and leaves the activity's result untouched.
     */
    private fun finishWithResultOk(activity: EntryPointActivity) {
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
