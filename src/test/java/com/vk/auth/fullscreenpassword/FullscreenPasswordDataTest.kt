package com.vk.auth.fullscreenpassword

import android.os.Parcel
import com.vk.auth.RegistrationTrackingElement
import com.vk.auth.ui.password.askpassword.VkAskPasswordEmailLoginData
import com.vk.registration.funnels.TrackingElement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FullscreenPasswordDataTest {
    private fun <T> roundTrip(value: android.os.Parcelable, creator: android.os.Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun passwordDataSurvivesParcelWithNullSid() {
        val back = roundTrip(FullscreenPasswordData("+79990000000", true, null, false), FullscreenPasswordData.CREATOR)
        assertEquals("+79990000000", back.login)
        assertTrue(back.isLoginPhone)
        assertNull(back.sid)
        assertFalse(back.confirmAnotherWay)
    }

    @Test
    fun bothCreatorFormsReadWhatWasWritten() {
        val element = RegistrationTrackingElement(TrackingElement.Registration.values().last(), "x")
        assertEquals(element, roundTrip(element, RegistrationTrackingElement.CREATOR))
        val email = roundTrip(VkAskPasswordEmailLoginData("a@b.c", "sid"), VkAskPasswordEmailLoginData.CREATOR)
        assertEquals("a@b.c", email.login)
        assertEquals("sid", email.sid)
    }
}
