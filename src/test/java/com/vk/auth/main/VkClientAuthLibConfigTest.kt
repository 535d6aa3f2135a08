/*
 * Builds VkClientAuthLibConfig from a shared base builder and checks what build() derives and what
 * it refuses. The base sets the app info, the client secret with default libverify info, and a
 * title provider; each test adds the legal links and the silent-token exchanger that build()
 * requires. The first test also initialises the library with the config, reads the privacy link
 * back and changes the email-ads acceptance on the built auth model.
 */
package com.vk.auth.main

import com.vk.silentauth.SilentAuthInfo
import com.vk.superapp.core.SuperappConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VkClientAuthLibConfigTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Always answers with a non-retryable error; the tests need an exchanger to be present, not
     * one that works.
     */
    private val exchanger = object : SilentTokenExchanger {
        override fun exchangeSilentToken(user: SilentAuthInfo, modifiedUser: VkFastLoginModifiedUser?, source: SilentAuthSource) =
            SilentTokenExchanger.Result.Error(IllegalStateException(), null, false)
    }

    private fun builder() = VkClientAuthLibConfig.Builder(app)
        .setAppInfo(SuperappConfig.AppInfo("Game", "51234", "1.0"))
        .setAuthModelData(VkClientAuthLibConfig.AuthModelData("secret", VkClientLibverifyInfo.createDefault()))
        .setAuthUiManager(object : ScreenTitleProvider {
            override fun getTitle(screen: String): CharSequence? = null
        }, false)

    @Test
    fun builtConfigCarriesAppAndDeviceAndInitServesItsLinksAndStorage() {
        val config = builder().setLegalInfoLinks("https://terms", "https://privacy", null)
            .setSilentTokenExchanger(exchanger).build()

        assertEquals(51234, config.apiConfig.i())
        assertEquals("secret", config.apiConfig.clientSecret)
        // The device id is generated and non-empty, and a second, separately built config gets the
        // same value.
        assertTrue(config.apiConfig.deviceId.isNotEmpty())
        assertEquals(config.apiConfig.deviceId, builder().setLegalInfoLinks("a", "b", null)
            .setSilentTokenExchanger(exchanger).build().apiConfig.deviceId)

        VkClientAuthLib.init(config)
        assertEquals("https://privacy", VkClientAuthLib.legalInfo.getPrivacyPolicyLink())
        // A fresh auth model starts at UNKNOWN and keeps a value that is set on it.
        assertEquals(AuthModel.EmailAdsAcceptance.UNKNOWN, config.authModel.getEmailAdsAcceptance())
        config.authModel.setEmailAdsAcceptance(AuthModel.EmailAdsAcceptance.ACCEPTED)
        assertEquals(AuthModel.EmailAdsAcceptance.ACCEPTED, config.authModel.getEmailAdsAcceptance())
    }

    @Test
    fun buildRefusesAMissingLegalLinkOrExchanger() {
        // Leaving out either the legal links or the exchanger makes build() throw
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { builder().setSilentTokenExchanger(exchanger).build() }
        assertThrows(IllegalStateException::class.java) { builder().setLegalInfoLinks("a", "b", null).build() }
    }
}
