package com.vk.auth.utils

import com.vk.auth.verification.base.states.CodeState
import com.vk.superapp.api.dto.auth.VkAuthValidatePhoneResult

/**
 * What the code screen shows after a phone's code request.
 */
object ValidateResultUtils {
    /** A passkey check where the server chose one, else the code sent by SMS. */
    fun codeState(result: VkAuthValidatePhoneResult): CodeState = CodeStateMapper.fromValidatePhoneResult(
        result, CodeState.SmsWait(System.currentTimeMillis(), CodeState.defaultDelay)
    )
}
