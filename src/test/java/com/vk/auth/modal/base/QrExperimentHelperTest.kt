/*
 * Checks when QrExperimentHelper offers account selection: it does only while the QR
 * account-selection toggle is on and at least two accounts are stored on the device. Accounts are
 * added one at a time and the toggle is flipped between calls, so each assertion sees the state
 * changed by the call before it.
 */
package com.vk.auth.modal.base

import com.vk.accountmanager.data.AccountData
import com.vk.dto.common.id.UserId
import com.vk.superapp.startKitWithAccounts
import com.vk.toggle.anonymous.SakFeatures
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class QrExperimentHelperTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun accountSelectionNeedsTheToggleAndASecondAccountOfTheDevice() {
        // startKitWithAccounts returns the device's account store, which the test fills and the
        // helper reads.
        val accounts = startKitWithAccounts(app)
        val toggles = SakFeatures.toggleManager()
        fun add(id: Long) = accounts.addAccount(AccountData(UserId(id), "+7900", "t$id", "s", 3600, "r$id", 1L, 1, "e$id"))
        val helper = QrExperimentHelper()

        add(1)
        toggles.setEnabled(SakFeatures.Type.FEATURE_VKC_QR_ACCOUNT_SELECTION, true)
        assertFalse("one account leaves nothing to choose", helper.isAccountSelectionAvailable())
        add(2)
        assertTrue(helper.isAccountSelectionAvailable())
        // Turning the toggle off disables selection again even with two accounts stored.
        toggles.setEnabled(SakFeatures.Type.FEATURE_VKC_QR_ACCOUNT_SELECTION, false)
        assertFalse(helper.isAccountSelectionAvailable())
    }
}
