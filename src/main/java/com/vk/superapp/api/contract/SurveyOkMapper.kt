package com.vk.superapp.api.contract

import com.vk.api.generated.base.dto.BaseOkResponseDto

/**
 * Объект, который проверяет, что переданный ответ равен [BaseOkResponseDto.OK]
 */
internal object SurveyOkMapper : (Any) -> Boolean {
    /**
     * Any response other than BaseOkResponseDto.OK gives false.
     */
    override fun invoke(response: Any): Boolean {
        return response == BaseOkResponseDto.OK
    }
}
