/*
 * Checks how OauthServicesAvailabilityResolver reads the FEATURE_VKC_AVAILABLE_OAUTH_LIST toggle.
 * While the toggle is off, VK and ESIA are listed as disabled. Once it is on with a comma list,
 * the named services are enabled and the rest disabled. It also checks that
 * observeWithToggleTimeout passes on source values emitted before and after the toggle turns on.
 * The toggle manager is shared, so the toggle is switched off after each test.
 */
package com.vk.auth

import com.vk.auth.oauth.VkOAuthService
import com.vk.auth.ui.VkOAuthServiceInfo
import com.vk.toggle.anonymous.SakFeatures
import io.reactivex.rxjava3.subjects.PublishSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class OauthServicesAvailabilityResolverTest {
    private val toggle = SakFeatures.Type.FEATURE_VKC_AVAILABLE_OAUTH_LIST
    private val services = listOf(VkOAuthService.FAKE_VK, VkOAuthService.VK, VkOAuthService.ESIA)

    @After
    fun toggleOff() = SakFeatures.toggleManager().setEnabled(toggle, false)

    @Test
    fun toggleListsTheEnabledServices() {
        val resolver = OauthServicesAvailabilityResolver()
        // FAKE_VK is not among the disabled services.
        assertEquals(listOf(VkOAuthServiceInfo.VK, VkOAuthServiceInfo.ESIA), resolver.resolveServices(services).disabledServices)

        // The value "esia, unknown" enables ESIA; the unknown name adds nothing, and the space
        // after the comma does not stop the match.
        SakFeatures.toggleManager().setValue(toggle, "esia, unknown")
        SakFeatures.toggleManager().setEnabled(toggle, true)
        val resolved = resolver.resolveServices(services)

        assertEquals(listOf(VkOAuthServiceInfo.ESIA), resolved.enabledServices)
        assertEquals(listOf(VkOAuthServiceInfo.VK), resolved.disabledServices)
    }

    @Test
    fun servicesPassOnceTheToggleTurnsOn() {
        val source = PublishSubject.create<String>()
        // A one-hour timeout cannot run out during the test, so only the toggle decides what
        // passes.
        val seen = OauthServicesAvailabilityResolver().observeWithToggleTimeout(1, TimeUnit.HOURS, source).test()
        source.onNext("before")

        SakFeatures.toggleManager().setEnabled(toggle, true)
        source.onNext("after")

        seen.assertValues("before", "after")
    }
}
