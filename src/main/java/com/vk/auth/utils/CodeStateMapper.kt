package com.vk.auth.utils

import com.vk.auth.verification.base.states.CodeState
import com.vk.superapp.api.dto.auth.VkAuthValidatePhoneResult
import com.vk.superapp.core.api.models.ValidationAnswer

/**
 * The code state of a check, from what the server said.
 */
object CodeStateMapper {
    /** The e-mail code that [answer] asks for. */
    fun fromValidationAnswer(answer: ValidationAnswer): CodeState =
        CodeState.EmailWait(System.currentTimeMillis(), answer.codeLength)

    /** A passkey check where the server chose one, else [fallback]. */
    fun fromValidatePhoneResult(result: VkAuthValidatePhoneResult, fallback: CodeState): CodeState =
        if (result.validationType == VkAuthValidatePhoneResult.ValidationType.VALIDATION_TYPE_PASSKEY) {
            CodeState.Passkey(result.passkeyData.orEmpty())
        } else {
            fallback
        }
}
