package com.vk.auth.main

/**
 * A copy of the client's legal links, made for the web sign-in.
 */
class CopiedLegalInfo(
    supportServiceLink: String?,
    userAgreementLink: String,
    privacyPolicyLink: String
) : VkClientLegalInfo(userAgreementLink, privacyPolicyLink, supportServiceLink)
