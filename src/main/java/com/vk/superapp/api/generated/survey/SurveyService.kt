/*
 * Builds the surveys.* calls: getSurveyData reads the survey waiting in the app, and decline reads
 * its answer with ApiMethodCall.ok.
 */
package com.vk.superapp.api.generated.survey

import com.vk.api.generated.survey.dto.SurveyGetSurveyDataResponseDto
import com.vk.core.extensions.toStringList
import com.vk.superapp.api.generated.ApiMethodCall

/** The surveys.* methods: the survey waiting for the user in an app, and declining it. */
class SurveyService {
    /**
     * checkResponse is always sent as "1" or "0"; a null source or testMode is left out.
     */
    fun surveyGetSurveyData(appId: Int, checkResponse: Boolean, source: String?, testMode: Boolean?) =
        ApiMethodCall("surveys.getSurveyData", mapOf("app_id" to appId, "check_response" to checkResponse, "source" to source, "test_mode" to testMode)) {
            val response = it.getJSONObject("response")
            // getBoolean throws when has_survey is missing; a survey_id of 0 or a missing one
            // becomes null, and missing questions give a null list.
            SurveyGetSurveyDataResponseDto(response.getBoolean("has_survey"),
                response.optInt("survey_id", 0).takeIf { id -> id != 0 }, response.optJSONArray("questions")?.toStringList())
        }

    fun surveyDecline(appId: Int) = ApiMethodCall.ok("surveys.decline", mapOf("app_id" to appId))
}
