/*
 * Adapts generated VK API service calls to the superapp contract interfaces, in nested classes for
 * settings, statistics and storage. Each method builds a call on a new service object and converts
 * it with toRequest or toJsonRequest. It then exposes the call as an Observable whose item is
 * reduced to a Boolean, Unit or JSONArray. Statistics requests get setupEventsRequest or
 * setupTrackingRequest on the converted request before toObservable is called.
 */
package com.vk.superapp.api.contract

import com.google.gson.JsonObject
import com.vk.api.generated.base.dto.BaseOkResponseDto
import com.vk.superapp.api.contract.mappers.DefaultMapper
import com.vk.superapp.api.contract.mappers.SettingsMapper
import com.vk.superapp.api.generated.settings.SettingsService
import com.vk.superapp.api.generated.statEvents.StatEventsService
import com.vk.superapp.api.generated.stats.StatsService
import com.vk.superapp.api.generated.storage.StorageService
import com.vk.superapp.api.internal.extensions.setupEventsRequest
import com.vk.superapp.api.internal.extensions.setupTrackingRequest
import com.vk.superapp.api.internal.extensions.toJsonRequest
import com.vk.superapp.api.internal.extensions.toRequest
import io.reactivex.rxjava3.core.Observable
import org.json.JSONArray

internal class GeneratedSuperappApi {
    internal class SuperApp : SuperAppApi {
        /**
         * lazy defers building DefaultMapper until value is first read, once per SuperApp
         * instance.
         */
        private val lazyMapper = lazy { DefaultMapper() }

    }

    internal class Settings : SettingsApi {
        private val lazyMapper = lazy { SettingsMapper() }

        override fun deactivateAuthLabels(
            service: String,
            authLabel: String?,
            isDeactivateAllAuthLabels: Boolean?,
        ): Observable<Boolean> {
            val request = SettingsService().settingsDeactivateAuthLabels(
                service,
                authLabel,
                isDeactivateAllAuthLabels,
            )
            // Emits true only when the response equals BaseOkResponseDto.OK; any other response
            // value gives false.
            return request.toRequest().toObservable().map { it == BaseOkResponseDto.OK }
        }

        override fun loginWithExternalCode(
            externalCode: String,
            vkExternalClient: String,
            redirectUri: String,
            service: String,
            codeVerifier: String?,
        ): Observable<Boolean> {
            // The fifth argument is always null, so this method never sets that parameter of
            // settingsLoginWithExternalCode.
            val request = SettingsService().settingsLoginWithExternalCode(
                externalCode,
                vkExternalClient,
                redirectUri,
                service,
                null,
                codeVerifier,
            )
            return request.toRequest().toObservable().map { it == BaseOkResponseDto.OK }
        }
    }

    internal class Stat : StatApi {
        override fun sendEvents(events: List<JsonObject>): Observable<Boolean> {
            val request = StatEventsService().statEventsSend(
                events,
            ).toRequest()
            // Setup runs on the converted request object, so it must come after toRequest and
            // before toObservable.
            request.setupEventsRequest()
            // The response content is ignored: every emitted item becomes true, so this method
            // never emits false.
            return request.toObservable().map { true }
        }

        override fun trackStats(events: String, appId: Long): Observable<Any> {
            // appId is not forwarded; only events is sent, with null as the second argument.
            val request = StatsService().statsTrackEvents(
                events,
                null,
            ).toRequest()
            request.setupTrackingRequest()
            request.allowNoAuth()
            // Each response is replaced by Unit, which fits the Observable<Any> return type.
            return request.toObservable().map { Unit }
        }

        override fun clearStats(appId: Long): Observable<Boolean> {
            // toInt keeps only the low 32 bits, so a larger appId wraps; for example, 4294967297
            // becomes 1.
            val request = StatsService().statsTrackApp(
                appId.toInt(),
            )
            return request.toRequest().toObservable().map { it == BaseOkResponseDto.OK }
        }

        override fun logEvents(events: List<JsonObject>): Observable<Boolean> {
            val request = StatEventsService().statEventsLog(
                events,
                null,
            ).toRequest()
            // logEvents and flushEvents use tracking setup, while sendEvents and reportEvents use
            // events setup.
            request.setupTrackingRequest()
            return request.toObservable().map { true }
        }

        override fun reportEvents(events: List<JsonObject>): Observable<Boolean> {
            val request = StatEventsService().statEventsReport(
                events,
            ).toRequest()
            request.setupEventsRequest()
            return request.toObservable().map { true }
        }

        override fun flushEvents(events: List<JsonObject>): Observable<Boolean> {
            val request = StatEventsService().statEventsFlush(
                events,
            ).toRequest()
            request.setupTrackingRequest()
            return request.toObservable().map { true }
        }
    }

    internal class Storage : StorageApi {
        override fun getStorageRange(appId: Long, offset: Int, count: Int): Observable<JSONArray> {
            // The first argument is null; offset and count are passed through unchanged.
            val request = StorageService().storageGetKeys(
                null,
                appId.toInt(),
                offset,
                count,
            )
            return request
                .toJsonRequest()
                .toObservable()
                .map { it.getJSONArray("response") }
        }

        override fun getStorageKeys(keys: Array<String>, appId: Long): Observable<JSONArray> {
            // The key array is copied to a List for the generated service, with null in the first
            // and third positions.
            val request = StorageService().storageGet(
                null,
                keys.toList(),
                null,
                appId.toInt(),
            )
            return request
                .toJsonRequest()
                .toObservable()
                .map { it.getJSONArray("response") }
        }

        override fun setStorageValue(key: String, value: String, appId: Long): Observable<Boolean> {
            val request = StorageService().storageSet(
                key,
                value,
                null,
                appId.toInt(),
            )
            // Emits true only for BaseOkResponseDto.OK, as in the settings methods.
            return request.toRequest().toObservable().map { it == BaseOkResponseDto.OK }
        }
    }
}
