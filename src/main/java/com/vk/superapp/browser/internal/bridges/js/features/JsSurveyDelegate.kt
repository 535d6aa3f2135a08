/*
 * Serves the survey calls from the web app. Check and show both fetch a survey through the
 * superapp API and differ only in the response-check flag they pass. Decline posts a decline for
 * the current app id. The presenter is held in a mutable field that setPresenter can replace, and
 * each call answers with a generic error while it is null. Loaded surveys go to the presenter, and
 * load errors go back through the bridge.
 */
package com.vk.superapp.browser.internal.bridges.js.features

import com.vk.superapp.bridges.superappApi
import com.vk.superapp.browser.internal.bridges.JsApiMethodType
import com.vk.superapp.browser.internal.bridges.js.JsVkBrowserCoreBridge
import com.vk.superapp.browser.internal.delegates.BrowserPresenter
import com.vk.superapp.browser.internal.utils.attach
import org.json.JSONObject

internal class JsSurveyDelegate(
    private val bridge: JsVkBrowserCoreBridge,
    private var presenter: BrowserPresenter?
) {
    fun checkSurvey(data: String?) {
        if (!bridge.validateRequest(JsApiMethodType.CHECK_SURVEY, data)) return
        loadSurvey(JsApiMethodType.CHECK_SURVEY, data, true)
    }

    fun declineSurvey(data: String?) {
        if (!bridge.validateRequest(JsApiMethodType.SURVEY_DECLINE, data)) return
        val presenter = this.presenter ?: return bridge.sendGenericError(JsApiMethodType.SURVEY_DECLINE)
        // A generic error is sent when attach yields null, and a completed decline sends nothing
        // back.
        superappApi.survey.surveyDecline(presenter.appId.toInt())
            .subscribe({}, {})
            .attach(presenter.getView())
            ?: bridge.sendGenericError(JsApiMethodType.SURVEY_DECLINE)
    }

    fun showSurvey(data: String?) {
        if (!bridge.validateRequest(JsApiMethodType.SHOW_SURVEY, data)) return
        loadSurvey(JsApiMethodType.SHOW_SURVEY, data, false)
    }

    private fun loadSurvey(
        type: JsApiMethodType,
        data: String?,
        checkResponse: Boolean
    ) {
        val presenter = this.presenter ?: return bridge.sendGenericError(type)
        // A null payload leaves test mode null rather than false when it is passed to the API.
        val json = data?.let { JSONObject(it) }
        val testMode = json?.optBoolean("test_mode", false)
        superappApi.survey.surveyGet(
            presenter.appId.toInt(),
            checkResponse,
            bridge.getSource(type),
            testMode
        ).subscribe({
            presenter.onSurveyLoaded(it)
        }, {
            bridge.sendThrowable(type, it)
        }).attach(presenter.getView())
    }

    internal fun setPresenter(presenter: BrowserPresenter) {
        this.presenter = presenter
    }
}
