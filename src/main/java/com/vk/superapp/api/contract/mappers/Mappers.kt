package com.vk.superapp.api.contract.mappers

/** The mapper of the kit's API answers that the contract's parts hold. */
class DefaultMapper

/** The mapper of the settings part's answers. */
class SettingsMapper

/** The mappers of the app part, over [mapper]. */
class MapperFactory(val mapper: DefaultMapper)

/** A survey as the API gives it, made the kit's [com.vk.superapp.api.dto.survey.SurveyData]. */
class SurveyMapper {
    fun mapToSurveyData(dto: com.vk.api.generated.survey.dto.SurveyGetSurveyDataResponseDto) =
        com.vk.superapp.api.dto.survey.SurveyData(dto.hasSurvey, dto.surveyId, dto.questions)
}
