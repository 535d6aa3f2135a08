/*
 * Routes a validation answer from the auth flow to the screen that handles that kind of check. For
 * most validation types, handleValidationAnswer closes open dialogs through cancelDialogs and asks
 * the sign-up router or strategy to open a screen straight away. For SMS and CALL_RESET it instead
 * stores a factory for a fallback code state and sends a phone validation request. That request's
 * result and error consumers come from createResultHandler and createErrorHandler. The
 * subscription is added to the caller's CompositeDisposable, so the caller decides when it is
 * cancelled.
 */
package com.vk.auth.handlers

import android.content.Context
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.auth.ValidatePhoneHelper
import com.vk.auth.internal.AuthLibBridge
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.main.SignUpRouter
import com.vk.auth.main.SignUpStrategy
import com.vk.auth.main.VkAuthMetaInfo
import com.vk.auth.passkey.PasskeyAlternative
import com.vk.auth.passkey.PasskeyCheckInfo
import com.vk.auth.passkey.PasskeyNativeAvailabilityResolver
import com.vk.auth.passkey.web.PasskeyWebAuthScreen
import com.vk.auth.screendata.LibverifyScreenData
import com.vk.auth.utils.CodeStateMapper
import com.vk.auth.utils.ErrorHelper
import com.vk.auth.utils.isFallbackValidationError
import com.vk.auth.verification.base.states.CodeState
import com.vk.core.extensions.addTo
import com.vk.superapp.api.dto.auth.VkAuthValidatePhoneResult
import com.vk.superapp.api.states.VkAuthState
import com.vk.superapp.core.api.models.ValidationAnswer
import com.vk.superapp.core.api.models.ValidationType
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Consumer

/**
 * Both callbacks are optional: when cancelDialogs is null no dialog is closed, and when
 * showVkError is null errors that are not fallback errors are not shown anywhere.
 */
class NeedValidationHandler(
    private val context: Context,
    private val authMetaInfo: VkAuthMetaInfo,
    private val showVkError: ((ErrorHelper.ErrorInfo) -> Unit)? = null,
    private val cancelDialogs: (() -> Unit)? = null,
) {

    /**
     * Router and strategy are read from VkClientAuthLib once, when the handler is built, so later
     * changes there do not reach an existing handler.
     */
    private val signUpRouter: SignUpRouter = VkClientAuthLib.authRouter
    private val signUpStrategy: SignUpStrategy = VkClientAuthLib.signUpStrategy

    /**
     * Types not matched below fall into else and do nothing: no screen is opened and no request is
     * sent.
     */
    fun handleValidationAnswer(
        answer: ValidationAnswer,
        authState: VkAuthState,
        disposable: CompositeDisposable,
    ) {
        // Fallback code state, used when the phone validation request does not give one
        var action: (() -> CodeState)? = null
        when (answer.validationType) {
            // The wait state is stamped with the time of this call.
            ValidationType.APP -> {
                cancelDialogs?.invoke()
                signUpRouter.openValidation(
                    authState,
                    answer.phoneMask,
                    answer.validationSid,
                    CodeState.AppWait(System.currentTimeMillis()),
                    answer.isSignUp,
                    answer.validationExtras,
                )
            }

            // Unlike APP and PUSH, the email code state is derived from the whole answer by
            // CodeStateMapper rather than built here.
            ValidationType.EMAIL -> {
                cancelDialogs?.invoke()
                signUpRouter.openValidation(
                    authState,
                    answer.phoneMask,
                    answer.validationSid,
                    CodeStateMapper.fromValidationAnswer(answer),
                    answer.isSignUp,
                    answer.validationExtras,
                )
            }

            // The push wait state carries the code length from the answer.
            ValidationType.PUSH -> {
                cancelDialogs?.invoke()
                signUpRouter.openValidation(
                    authState,
                    answer.phoneMask,
                    answer.validationSid,
                    CodeState.PushWait(System.currentTimeMillis(), codeLength = answer.codeLength),
                    answer.isSignUp,
                    answer.validationExtras,
                )
            }

            // No screen is opened yet; the lambda delays building the state until a handler calls
            // it, so its timestamp is the moment the fallback is used, not the moment the answer
            // arrived.
            ValidationType.CALL_RESET -> {
                action =
                    {
                        CodeState.CallResetWait(System.currentTimeMillis(), CodeState.defaultDelay)
                    }
            }

            // Phone validation receives only the sid; the phone mask is not passed.
            ValidationType.PHONE -> {
                cancelDialogs?.invoke()
                signUpRouter.openPhoneValidation(authState, answer.validationSid)
            }

            // Runs only when the credentials and their login are non-null; otherwise nothing
            // happens. Unlike the other screen-opening branches, dialogs are not cancelled here.
            ValidationType.LIBVERIFY -> {
                authState.credentials?.login?.let { username ->
                    val auth = LibverifyScreenData.Auth(
                        username,
                        answer.validationSid,
                        answer.deviceName,
                        authState,
                        answer.phoneMask
                    )

                    signUpRouter.openLibverifyValidation(auth)
                }
            }

            ValidationType.URL -> {
                cancelDialogs?.invoke()
                signUpRouter.openUrlValidation(authState, answer.validationUrl)
            }

            ValidationType.SMS -> {
                action =
                    {
                        CodeState.SmsWait(System.currentTimeMillis(), CodeState.defaultDelay)
                    }
            }

            ValidationType.PHONE_OAUTH_CONFIRMATION -> {
                cancelDialogs?.invoke()
                signUpRouter.openPhoneOAuthConfirmation(answer.phoneMask, answer.validationSid)
            }

            // Hands off to the sign-up strategy instead of the router, passing the auth meta info.
            ValidationType.PHONE_OAUTH -> {
                cancelDialogs?.invoke()
                signUpStrategy.startPhoneOAuth(answer.validationSid, authMetaInfo)
            }

            else -> Unit
        }

        // Only the SMS and CALL_RESET branches set action, so only those two types reach the
        // network request.
        if (action != null) {
            val sid = answer.validationSid
            val statSender = AuthLibBridge.statSender
            // The request runs as an auth check that also verifies the sid, and reports whether
            // native passkeys are available. Success and error are also reported to the stat
            // sender when one exists.
            ValidatePhoneHelper.validatePhone(
                ValidatePhoneHelper.ValidatePhoneParams(
                    sid = sid,
                    deviceId = com.vk.core.util.DeviceIdProvider.getDeviceId(context),
                    isAuth = true,
                    isCheckSid = true,
                    passkeyAvailability = PasskeyNativeAvailabilityResolver.isAvailable(),
                ),
                ValidatePhoneHelper.ValidationCallback(
                    onSuccess = { statSender?.onValidatePhoneSuccess() },
                    onError = { statSender?.onValidatePhoneError() },
                ),
            ).subscribe(
                createResultHandler(
                    authState,
                    answer.phoneMask,
                    answer.validationSid,
                    action,
                    answer.isSignUp,
                ),
                createErrorHandler(
                    authState,
                    answer.phoneMask,
                    answer.validationSid,
                    action,
                    answer.isSignUp,
                ),
            ).addTo(disposable)
        }
    }

    /**
     * Only a VKApiExecutionException that isFallbackValidationError accepts opens the fallback
     * code screen, with a state built at that moment. Any other throwable, including non-API
     * errors, becomes error info for showVkError. This openValidation call passes no validation
     * extras.
     */
    private fun createErrorHandler(
        state: VkAuthState,
        phoneMask: String,
        validationSid: String,
        fallbackCodeState: () -> CodeState,
        isSignUp: Boolean,
    ): Consumer<Throwable> =
        Consumer { e ->
            if (e is VKApiExecutionException && isFallbackValidationError(e)) {
                cancelDialogs?.invoke()
                signUpRouter.openValidation(state, phoneMask, validationSid, fallbackCodeState(), isSignUp)
            } else {
                showVkError?.invoke(ErrorHelper.getErrorInfo(context, e))
            }
        }

    /**
     * Dialogs are always cancelled first. The mapper turns the result into a code state, with the
     * fallback available to it. A Passkey state yields passkey check info and no phone info; any
     * other state yields the reverse, so exactly one of the two is non-null when passed to
     * openValidationScreen.
     */
    private fun createResultHandler(
        state: VkAuthState,
        phoneMask: String,
        validationSid: String,
        fallbackCodeState: () -> CodeState,
        isSignUp: Boolean,
    ): Consumer<VkAuthValidatePhoneResult> = Consumer { validationResult ->
        cancelDialogs?.invoke()
        // fallbackCodeState() is invoked on every result, even when the mapper ends up using the
        // state from the result.
        val codeState = CodeStateMapper.fromValidatePhoneResult(validationResult, fallbackCodeState())
        val passkeyCheckInfo: PasskeyCheckInfo?
        val validatePhoneInfo: ValidatePhoneHelper.ValidatePhoneInfo?
        if (codeState is CodeState.Passkey) {
            passkeyCheckInfo = PasskeyCheckInfo(
                phoneMask,
                validationSid,
                PasskeyAlternative.from(codeState.passkeyData),
                PasskeyWebAuthScreen.from(codeState.passkeyData),
                true
            )
            validatePhoneInfo = null
        } else {
            passkeyCheckInfo = null
            // A missing device name is passed on as an empty string.
            val deviceName = validationResult.deviceName
            validatePhoneInfo = ValidatePhoneHelper.ValidatePhoneInfo(
                state,
                phoneMask,
                validationSid,
                codeState,
                isSignUp,
                deviceName.orEmpty(),
            )
        }

        ValidatePhoneHelper.openValidationScreen(
            signUpRouter,
            passkeyCheckInfo,
            validatePhoneInfo,
        )
    }

    companion object
}
