/*
 * Switches the torch through FlashlightUtils under Robolectric. With the camera permission
 * granted, the torch goes on and then off, and each state is read back through isTorchEnabled. A
 * finishing activity gives NO_PERMISSIONS. Results arrive through the main looper, so each Single
 * is awaited while that looper is drained.
 */
package com.vk.superapp.browser.internal.utils

import android.Manifest
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.vk.core.preference.Preference
import com.vk.superapp.browser.internal.utils.FlashlightUtils.EnableFlashlightResult
import io.reactivex.rxjava3.core.Single
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FlashlightUtilsTest {

    /**
     * Runs 50 rounds, each draining the main looper and then waiting up to 100 ms for the Single
     * to end; after it ends, each wait returns at once. Exactly one value and no error are then
     * required.
     */
    private fun <T : Any> Single<T>.await(): T {
        val observer = test()
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (observer.await(100, TimeUnit.MILLISECONDS)) return@repeat
        }
        observer.assertNoErrors()
        return observer.values().single()
    }

    // As SuperappBrowserCore.init does at the kit's start; the permission helper records its asks there.
    @Before
    fun initPreferences() = Preference.initialize(RuntimeEnvironment.getApplication())

    @Test
    fun torchGoesOnWithCameraPermissionAndOffAgain() {
        // The permission is granted before the activity is built, so the forced enable finds the
        // camera permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        assertEquals(EnableFlashlightResult.SUCCESS, FlashlightUtils.enableFlashlightForced(activity).await())
        assertEquals(true, FlashlightUtils.isTorchEnabled().await())

        assertEquals(EnableFlashlightResult.SUCCESS, FlashlightUtils.enableFlashlight(activity, false).await())
        assertEquals(false, FlashlightUtils.isTorchEnabled().await())
    }

    @Test
    fun finishingActivityCountsAsDenied() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The activity is finished before the call, and the test expects this to come back as
        // NO_PERMISSIONS rather than as an error.
        activity.finish()
        assertEquals(EnableFlashlightResult.NO_PERMISSIONS, FlashlightUtils.enableFlashlightForced(activity).await())
    }
}
