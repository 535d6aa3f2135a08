/*
 * Checks two small value types: the default libverify settings, and the links and terms provider
 * of VkClientLegalInfo.
 */
package com.vk.auth.main

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VkClientLibverifyInfoTest {
    @Test
    fun defaultLibverifyIsOffAndKeysCarryNoPrefix() {
        // The defaults turn off the check, skipping and silent mode, and the keys carry no prefix.
        val info = VkClientLibverifyInfo.createDefault()
        assertFalse(info.isCheckEnabled)
        assertFalse(info.isAllowSkip)
        assertFalse(info.isSilentMode)
        assertEquals("otp_auth", info.otpAuthKey)
        assertEquals("notify_verification", info.notifyVerificationKey)
    }

    @Test
    fun legalInfoKeepsLinksAndHandsOutTheAssignedTerms() {
        val legal = VkClientLegalInfo("https://terms", "https://privacy", null)
        assertEquals("https://terms", legal.getUserAgreementLink())
        assertEquals("https://privacy", legal.getPrivacyPolicyLink())
        assertNull(legal.getSupportServiceLink())
        // termsProvider gives an empty list at first and afterwards returns whatever the assigned
        // lambda produces.
        assertEquals(0, legal.termsProvider().size)
        legal.termsProvider = { listOf(TermsLink("Terms", "https://terms")) }
        assertEquals("https://terms", legal.termsProvider().single().url)
    }
}
