package com.vk.superapp.api.contract

import com.vk.dto.common.id.UserId
import com.vk.superapp.api.dto.app.WebImage
import com.vk.superapp.api.dto.app.WebImageSize
import com.vk.superapp.api.dto.app.WebUserShortInfo
import com.vk.superapp.api.dto.personal.BannerType
import com.vk.superapp.api.dto.personal.PersonalBanner
import com.vk.superapp.api.dto.personal.PersonalData
import com.vk.superapp.api.dto.personal.PersonalDiscount
import com.vk.superapp.api.dto.survey.SurveyData
import com.vk.superapp.api.generated.survey.SurveyService
import com.vk.superapp.api.internal.ApiCallHelper
import com.vk.superapp.api.internal.extensions.toApiRequest
import com.vk.superapp.api.internal.toSingle
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import org.json.JSONObject

/** The survey that a mini app offers the user (the part SuperappBridges.superappApi.survey). */
interface SurveyApi {
    /** The survey waiting in [appId]: only whether there is one when [checkResponse], else with its questions. */
    fun surveyGet(appId: Int, checkResponse: Boolean, source: String?, testMode: Boolean?): Observable<SurveyData>

    /** The user declines the app's survey; true when the server took it. */
    fun surveyDecline(appId: Int): Observable<Boolean>
}

/** The survey calls as the kit's own requests to the API server. */
class DefaultSurveyApi : SurveyApi {
    override fun surveyGet(appId: Int, checkResponse: Boolean, source: String?, testMode: Boolean?): Observable<SurveyData> =
        SurveyService().surveyGetSurveyData(appId, checkResponse, source, testMode).toApiRequest().toObservable()
            .map { SurveyDataMapper(SurveyMapperFactory())(it) }

    override fun surveyDecline(appId: Int): Observable<Boolean> =
        SurveyService().surveyDecline(appId).toApiRequest().toObservable().map { SurveyOkMapper(it) }
}

/** The user's personal offers (the part SuperappBridges.superappApi.personal). */
interface PersonalApi {
    fun getPersonalData(): Single<PersonalData>
}

/** The personal data as the kit's own request to the API server. */
class DefaultPersonalApi : PersonalApi {
    override fun getPersonalData(): Single<PersonalData> = object : ApiCallHelper<PersonalData>("apps.getPersonalData") {
        override fun parse(responseJson: JSONObject) = responseJson.getJSONObject("response")
            .let { PersonalData(it.getInt("balance"), it.getInt("discount_percent"), it.optJSONObject("discount")?.let(::discount)) }

        // {"amount", "end_time", "banner": {"text", "url", "type", "rules_url"}, "user": {"id", "name", "photo"}}
        private fun discount(json: JSONObject) = PersonalDiscount(json.getInt("amount"), json.getInt("end_time"),
            json.optJSONObject("banner")?.let { PersonalBanner(it.optString("text"), it.optString("url"),
                it.optString("type").takeIf(String::isNotEmpty)?.let(::BannerType), it.optString("rules_url").takeIf(String::isNotEmpty)) },
            json.optJSONObject("user")?.let { WebUserShortInfo(UserId(it.getLong("id")), it.optString("name"),
                WebImage(listOfNotNull(it.optString("photo").takeIf(String::isNotEmpty)?.let { url -> WebImageSize(url, 100, 100) }))) })
    }.toSingle()
}
