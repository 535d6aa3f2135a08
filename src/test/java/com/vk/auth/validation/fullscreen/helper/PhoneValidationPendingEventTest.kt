/*
 * Checks that both kinds of PhoneValidationPendingEvent survive a trip through a parcelled Bundle.
 * Calling notifyListener on the restored copy must reach AuthLib listeners through the right
 * callback. A Success calls onPhoneValidationCompleted with its result, and an Error calls
 * onPhoneValidationError with its reason.
 */
package com.vk.auth.validation.fullscreen.helper

import android.os.Bundle
import android.os.Parcel
import com.vk.auth.main.AuthCallback
import com.vk.auth.main.AuthLib
import com.vk.auth.validation.VkPhoneValidationCompleteResult
import com.vk.auth.validation.VkPhoneValidationErrorReason
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PhoneValidationPendingEventTest {
    private fun restored(event: PhoneValidationPendingEvent): PhoneValidationPendingEvent {
        val parcel = Parcel.obtain()
        // The event is wrapped in a Bundle rather than written straight to the parcel. This is the
        // way saved state carries it.
        Bundle().apply { putParcelable("event", event) }.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // The unparcelled Bundle needs a class loader that can see the event classes before
        // getParcelable can rebuild them.
        val bundle = Bundle.CREATOR.createFromParcel(parcel).apply { classLoader = javaClass.classLoader }
        return bundle.getParcelable("event", PhoneValidationPendingEvent::class.java)!!.also { parcel.recycle() }
    }

    @Test
    fun eventKeptInABundleReachesTheListenersLater() {
        val heard = mutableListOf<String>()
        AuthLib.addListener(object : AuthCallback {
            override fun onPhoneValidationCompleted(result: VkPhoneValidationCompleteResult) {
                heard += "done:" + (result as VkPhoneValidationCompleteResult.Confirmed).phone
            }
            override fun onPhoneValidationError(reason: VkPhoneValidationErrorReason) {
                heard += "error:$reason"
            }
        })

        restored(PhoneValidationPendingEvent.Success(VkPhoneValidationCompleteResult.Confirmed("+79001234567"))).notifyListener()
        restored(PhoneValidationPendingEvent.Error(VkPhoneValidationErrorReason.UNLINK)).notifyListener()

        // Each restored event notifies at once, so the entries appear in call order.
        assertEquals(listOf("done:+79001234567", "error:UNLINK"), heard)
    }
}
