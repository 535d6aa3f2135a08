package com.vk.api.generated.survey.dto

/** surveys.getSurveyData: whether a survey waits for the user and, unless only checked, its questions. */
class SurveyGetSurveyDataResponseDto(val hasSurvey: Boolean, val surveyId: Int?, val questions: List<String>?)
