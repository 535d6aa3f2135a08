/*
 * Checks that initialising the kit's common config is enough for the application DI context to
 * resolve CaptchaComponent. It also checks that the component's captcha handler is the
 * SakCaptchaHandlerImpl implementation.
 */
package com.vk.auth.captcha.impl.di

import com.vk.auth.captcha.api.di.CaptchaComponent
import com.vk.auth.captcha.impl.SakCaptchaHandlerImpl
import com.vk.di.context.applicationDiContext
import com.vk.di.diComponent
import com.vk.superapp.SuperappKitCommon
import com.vk.superapp.core.SuperappConfig
import com.vk.superapp.core.utils.VkBaseExecutorProvider
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CaptchaComponentTest {

    @Test
    fun theKitsGraphGivesTheCaptchaHandler() {
        val app = RuntimeEnvironment.getApplication()
        // Init runs before the lookup below, so the component is resolved from a graph the kit has
        // already set up with this app info and executor provider.
        SuperappKitCommon.init(
            SuperappConfig.Builder(app).setAppInfo(SuperappConfig.AppInfo("game", "51234", "1.0"))
                .setExecutorProvider(VkBaseExecutorProvider()).build()
        )
        assertTrue(diComponent(app.applicationDiContext(), CaptchaComponent::class).sakCaptchaHandler is SakCaptchaHandlerImpl)
    }
}
