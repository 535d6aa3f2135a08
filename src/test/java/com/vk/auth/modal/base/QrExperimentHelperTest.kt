package com.vk.auth.modal.base

import android.content.pm.Signature
import android.content.pm.SigningInfo
import com.vk.accountmanager.data.AccountData
import com.vk.accountmanager.di.AccountManagerComponent
import com.vk.di.context.applicationDiContext
import com.vk.di.diComponent
import com.vk.dto.common.id.UserId
import com.vk.superapp.SuperappKitCommon
import com.vk.superapp.core.SuperappConfig
import com.vk.superapp.core.utils.VkBaseExecutorProvider
import com.vk.toggle.anonymous.SakFeatures
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QrExperimentHelperTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun accountSelectionNeedsTheToggleAndASecondAccountOfTheDevice() {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signingInfo =
            SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature("3082010a0282010100c3"))) }
        val toggles = SakFeatures.toggleManager()
        toggles.setEnabled(SakFeatures.Type.FEATURE_VKC_ACCOUNT_MANAGER, true)
        SuperappKitCommon.init(SuperappConfig.Builder(app).setAppInfo(SuperappConfig.AppInfo("game", "51234", "1.0"))
            .setExecutorProvider(VkBaseExecutorProvider()).build())
        val accounts = diComponent(app.applicationDiContext(), AccountManagerComponent::class).accountManagerRepository
        fun add(id: Long) = accounts.addAccount(AccountData(UserId(id), "+7900", "t$id", "s", 3600, "r$id", 1L, 1, "e$id"))
        val helper = QrExperimentHelper()

        add(1)
        toggles.setEnabled(SakFeatures.Type.FEATURE_VKC_QR_ACCOUNT_SELECTION, true)
        assertFalse("one account leaves nothing to choose", helper.isAccountSelectionAvailable())
        add(2)
        assertTrue(helper.isAccountSelectionAvailable())
        toggles.setEnabled(SakFeatures.Type.FEATURE_VKC_QR_ACCOUNT_SELECTION, false)
        assertFalse(helper.isAccountSelectionAvailable())
    }
}
