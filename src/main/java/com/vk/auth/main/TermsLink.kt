package com.vk.auth.main

/**
 * One terms and conditions item that VkClientLegalInfo.termsProvider hands out.
 */
class TermsLink(val title: String, val url: String)
