/*
 * Checks that VkAuthPhone builds its full number as a plus sign, the country's phone code and the
 * local number: "7" and "9001234567" give "+79001234567". It also checks that writing the phone to
 * a Parcel and reading it back through CREATOR gives an equal object, with its country.
 */
package com.vk.auth.utils

import android.os.Parcel
import com.vk.auth.enterphone.choosecountry.Country
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VkAuthPhoneTest {
    @Test
    fun fullPhoneJoinsCodeAndNumberAndSurvivesParcelWithItsCountry() {
        val phone = VkAuthPhone(Country(1, "7", "RU", "Russia"), "9001234567")
        assertEquals("+79001234567", phone.getFullPhone())
        val parcel = Parcel.obtain()
        phone.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        assertEquals(phone, VkAuthPhone.CREATOR.createFromParcel(parcel))
        parcel.recycle()
    }
}
