package com.vk.superapp.api.contract

import com.vk.api.generated.survey.dto.SurveyGetSurveyDataResponseDto
import com.vk.superapp.api.contract.mappers.SurveyMapper
import com.vk.superapp.api.dto.survey.SurveyData

/**
 * Класс, который позволяет маппить переданный [SurveyGetSurveyDataResponseDto] в [SurveyData]
 * через переданный [SurveyMapper]
 */
internal class SurveyDataMapper(private val mapper: SurveyMapper) : (Any) -> SurveyData {
    /**
     * The unchecked cast throws ClassCastException if the response is any other type.
     */
    override fun invoke(response: Any): SurveyData =
        mapper.mapToSurveyData(response as SurveyGetSurveyDataResponseDto)
}
