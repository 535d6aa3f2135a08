/*
 * Both methods read the answer with ApiMethodCall.ok: an answer of 1 becomes BaseOkResponseDto.OK,
 * and any other answer comes back as it is.
 */
package com.vk.superapp.api.generated.settings

import com.vk.superapp.api.generated.ApiMethodCall

/** The account settings methods (settings.*) the kit calls. */
class SettingsService {
    /**
     * With authLabel and deactivateAllAuthLabels both null, only service is sent; a flag of true
     * goes as "1" and false as "0".
     */
    fun settingsDeactivateAuthLabels(service: String, authLabel: String?, deactivateAllAuthLabels: Boolean?) =
        ApiMethodCall.ok(
            "settings.deactivateAuthLabels",
            mapOf("service" to service, "auth_label" to authLabel, "deactivate_all_auth_labels" to deactivateAllAuthLabels)
        )

    /**
     * The first four values are always sent; state and codeVerifier are left out when null.
     */
    fun settingsLoginWithExternalCode(
        externalCode: String,
        vkExternalClient: String,
        redirectUri: String,
        service: String,
        state: String?,
        codeVerifier: String?
    ) = ApiMethodCall.ok(
        "settings.loginWithExternalCode",
        mapOf(
            "external_code" to externalCode, "vk_external_client" to vkExternalClient, "redirect_uri" to redirectUri,
            "service" to service, "state" to state, "code_verifier" to codeVerifier
        )
    )
}
