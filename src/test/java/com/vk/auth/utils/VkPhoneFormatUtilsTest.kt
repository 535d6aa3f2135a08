/*
 * Pins down two helpers. formatPhone groups the digits by country and, in the Russian-specific
 * mode, turns a leading 8 into +7. splitCountryAndNumber picks the country whose code is the
 * longest prefix of the digits.
 */
package com.vk.auth.utils

import com.vk.auth.enterphone.choosecountry.Country
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VkPhoneFormatUtilsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun formatsAsTypedAndTurnsOnlyTheLeadingEightIntoPlusSeven() {
        assertEquals("+7 912 888-88-88", VkPhoneFormatUtils.formatPhone(context, "89128888888",
            mode = VkPhoneFormatUtils.PhoneFormatterMode.RUSSIAN_SPECIFIC))
        assertEquals("+44 20 7946 0958", VkPhoneFormatUtils.formatPhone(context, "+44 (20) 7946-0958"))
        // Input without any digits formats to an empty string.
        assertEquals("", VkPhoneFormatUtils.formatPhone(context, "abc"))
    }

    @Test
    fun splitsOffTheLongestMatchingCountryCode() {
        val ru = Country(7, "7", "RU", "Russia")
        val kz = Country(77, "77", "KZ", "Kazakhstan")
        val (country, rest) = VkPhoneFormatUtils.splitCountryAndNumber(listOf(ru, kz), "+7 701 234-56-78")
        assertEquals("KZ", country?.isoCode)
        // With codes 7 and 77, the digits 77012345678 match both. The longer code 77 wins and
        // leaves 012345678.
        assertEquals("012345678", rest)
        // No listed country's code starts 380501234567, so the country is null.
        assertNull(VkPhoneFormatUtils.splitCountryAndNumber(listOf(ru), "380501234567").first)
    }
}
