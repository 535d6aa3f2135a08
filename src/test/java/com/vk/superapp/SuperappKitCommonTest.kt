/*
 * Checks what the common kit's init sets up from one config. After init the kit reports itself
 * initialized, and the browser core holds the app id. Preference records a main-process context,
 * and the DI context gives the auto-login component implementation. The browser core's executor
 * runs tasks, and the core's foreground flag follows the lifecycle of a Robolectric activity.
 */
package com.vk.superapp

import android.app.Activity
import com.vk.autologin.di.VkAutoLoginComponent
import com.vk.autologin.di.VkAutoLoginComponentImpl
import com.vk.core.preference.Preference
import com.vk.di.context.applicationDiContext
import com.vk.di.diComponent
import com.vk.superapp.core.SuperappConfig
import com.vk.superapp.core.utils.VkBaseExecutorProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SuperappKitCommonTest {

    @Test
    fun initStartsTheBrowserCoreAndRegistersAutoLogin() {
        val app = RuntimeEnvironment.getApplication()
        val config = SuperappConfig.Builder(app)
            .setAppInfo(SuperappConfig.AppInfo("game", "51234", "1.0"))
            .setExecutorProvider(VkBaseExecutorProvider())
            .build()

        SuperappKitCommon.init(config)

        assertTrue(SuperappKitCommon.isInitialized())
        assertEquals("51234", SuperappBrowserCore.appInfo.appId)
        assertTrue(Preference.contextInfo!!.isMainProcess)
        assertTrue(diComponent(app.applicationDiContext(), VkAutoLoginComponent::class) is VkAutoLoginComponentImpl)
        // Submitting a task and waiting up to 5 s shows the executor actually runs work, not
        // merely exists.
        assertTrue(SuperappBrowserCore.executorService.submit<Boolean> { true }.get(5, TimeUnit.SECONDS))

        // Before any activity starts the app counts as background. setup() resumes an activity,
        // and pause then stop return the flag to false.
        assertFalse(SuperappBrowserCore.isAppInForeground)
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        assertTrue(SuperappBrowserCore.isAppInForeground)
        activity.pause().stop()
        assertFalse(SuperappBrowserCore.isAppInForeground)
    }
}
