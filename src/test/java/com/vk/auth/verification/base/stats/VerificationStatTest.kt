/*
 * Checks that verification stat enums turn into RegistrationFieldItem entries carrying their wire
 * strings. PUSH becomes a VERIFICATION_TYPE item with value "ecosystem_push" and empty other
 * fields, and SECOND gives the value "2".
 */
package com.vk.auth.verification.base.stats

import com.vk.stat.sak.scheme.SchemeStatSak.RegistrationFieldItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VerificationStatTest {
    @Test
    fun statItemsCarryTheWireValueNotTheConstantName() {
        val type: StatFieldSource = VerificationStatType.PUSH
        assertEquals(RegistrationFieldItem(RegistrationFieldItem.Name.VERIFICATION_TYPE, "", "", "ecosystem_push"), type.toStatItem())
        assertEquals("2", VerificationStatFactor.SECOND.toStatItem().value)
    }
}
