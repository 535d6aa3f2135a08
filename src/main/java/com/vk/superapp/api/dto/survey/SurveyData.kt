package com.vk.superapp.api.dto.survey

/** A survey offered to the user: whether there is one and, when it is to be shown, its questions. */
class SurveyData(val hasSurvey: Boolean, val surveyId: Int?, val questions: List<String>?)
