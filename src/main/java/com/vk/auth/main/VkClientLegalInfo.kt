package com.vk.auth.main

/**
 * Provider for terms & conditions.
 * It can return any amount of items.
 */
open class VkClientLegalInfo {

    private val userAgreementLink: String
    private val privacyPolicyLink: String
    /**
     * Null when no support link was given. The getter then returns null.
     */
    private val supportServiceLink: String?

    /**
     * Makes legal info.
     * @param clientPrivacyPolicyLink - privacy agreement description link.
     * @param clientUserAgreementLink - user agreement description link.
     * @param clientSupportServiceLink - support service description link.
     */
    constructor(
        clientUserAgreementLink: String,
        clientPrivacyPolicyLink: String,
        clientSupportServiceLink: String?
    ) {
        this.userAgreementLink = clientUserAgreementLink
        this.privacyPolicyLink = clientPrivacyPolicyLink
        this.supportServiceLink = clientSupportServiceLink
    }

    /**
     * Starts with no items. Assigning a new lambda changes what VkClientAuthModel.getTermsProvider
     * hands out, since it returns this property on each call.
     */
    var termsProvider: () -> List<TermsLink> = { emptyList() }

    /**
     * @return the user agreement description link.
     */
    open fun getUserAgreementLink(): String = userAgreementLink

    /**
     * @return the privacy agreement description link.
     */
    open fun getPrivacyPolicyLink(): String = privacyPolicyLink

    /**
     * @return the support service description link.
     */
    open fun getSupportServiceLink(): String? = supportServiceLink
}
