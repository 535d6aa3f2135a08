package com.vk.superapp.api.contract

import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Observable

/** The super-app part of the API (none of its methods is called yet). */
interface SuperAppApi

/** The account settings calls. */
interface SettingsApi {
    fun deactivateAuthLabels(service: String, authLabel: String?, isDeactivateAllAuthLabels: Boolean?): Observable<Boolean>

    fun loginWithExternalCode(
        externalCode: String,
        vkExternalClient: String,
        redirectUri: String,
        service: String,
        codeVerifier: String?
    ): Observable<Boolean>
}

/** The stat calls. */
interface StatApi {
    fun sendEvents(events: List<JsonObject>): Observable<Boolean>

    fun trackStats(events: String, appId: Long): Observable<Any>

    fun clearStats(appId: Long): Observable<Boolean>

    fun logEvents(events: List<JsonObject>): Observable<Boolean>

    fun reportEvents(events: List<JsonObject>): Observable<Boolean>

    fun flushEvents(events: List<JsonObject>): Observable<Boolean>
}
