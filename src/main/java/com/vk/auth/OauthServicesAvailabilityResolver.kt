/*
 * Splits OAuth services into enabled and disabled lists by the FEATURE_VKC_AVAILABLE_OAUTH_LIST
 * toggle and its value list, and holds back another stream's items while that toggle is off. The
 * class keeps no state, and each call reads the toggle manager afresh.
 */
package com.vk.auth

import com.vk.auth.oauth.VkOAuthService
import com.vk.auth.ui.VkOAuthServiceInfo
import com.vk.superapp.core.utils.VKCLogger
import com.vk.toggle.anonymous.SakFeatures
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit

internal class OauthServicesAvailabilityResolver {

    data class EnabledAndDisabledOAuthServices(
        val enabledServices: List<VkOAuthServiceInfo> = emptyList(),
        val disabledServices: List<VkOAuthServiceInfo> = emptyList(),
    )

    fun <T : Any> observeWithToggleTimeout(
        timeout: Long,
        timeUnit: TimeUnit,
        observable: Observable<T>,
    ): Observable<T> {
        /**
         * Emits the current toggle state at once and then its changes. If no new state arrives
         * within the timeout, it switches to a single true, so the gate opens anyway.
         */
        val oauthToggleObservable = SakFeatures.Type.FEATURE_VKC_AVAILABLE_OAUTH_LIST.observe()
            .startWithItem(SakFeatures.toggleManager().isEnabled(SakFeatures.Type.FEATURE_VKC_AVAILABLE_OAUTH_LIST))
            .timeout(timeout, timeUnit, Observable.just(true))
            .distinctUntilChanged()

        return Observable.combineLatest(observable, oauthToggleObservable) { it, isToggleEnabled ->
            it to isToggleEnabled
        }.filter {
            it.second
        }.map {
            it.first
        }
    }

    fun resolveServices(services: List<VkOAuthService>?): EnabledAndDisabledOAuthServices {
        if (services == null) {
            return EnabledAndDisabledOAuthServices()
        }

        // When the toggle is off or has no config, every service that has info goes to the
        // disabled list.
        if (SakFeatures.toggleManager().isEnabled(SakFeatures.Type.FEATURE_VKC_AVAILABLE_OAUTH_LIST).not()) {
            VKCLogger.debug("[OauthServicesAvailabilityResolver] OAuth list feature disabled")
            return EnabledAndDisabledOAuthServices(
                disabledServices = services.mapNotNull {
                    VkOAuthServiceInfo.fromService(it)
                },
            )
        }

        val serviceConfig =
            SakFeatures.toggleManager().getFeature(SakFeatures.Type.FEATURE_VKC_AVAILABLE_OAUTH_LIST)

        if (serviceConfig == null) {
            VKCLogger.debug("[OauthServicesAvailabilityResolver] OAuth list feature disabled")

            return EnabledAndDisabledOAuthServices(
                disabledServices = services.mapNotNull {
                    VkOAuthServiceInfo.fromService(it)
                },
            )
        }

        // Toggle values are service names, and names that fromName can't match are dropped. If
        // there are no values, only FAKE_VK stays enabled.
        val availableOAuthServices = serviceConfig.getValues()?.toServiceSet() ?: setOf()

        // Services listed by the toggle are enabled; FAKE_VK is always enabled
        val enabledServices = services.filter {
            availableOAuthServices.contains(it) || it == VkOAuthService.FAKE_VK
        }

        // For example, services [A, B, FAKE_VK] with values ["A"] give enabled [A, FAKE_VK] and
        // disabled [B]. Services without info are dropped from both lists.
        val disabledServices = (services - enabledServices.toSet()).mapNotNull {
            VkOAuthServiceInfo.fromService(it)
        }

        return EnabledAndDisabledOAuthServices(
            enabledServices = enabledServices.mapNotNull {
                VkOAuthServiceInfo.fromService(it)
            },
            disabledServices = disabledServices,
        )
    }

    companion object {
        private fun List<String>.toServiceSet(): Set<VkOAuthService> = mapNotNull {
            VkOAuthService.fromName(it)
        }.toSet()
    }
}
