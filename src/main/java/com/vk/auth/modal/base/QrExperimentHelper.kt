/*
 * Decides whether QR login may offer account selection. This is true only when users() returns
 * more than one account and the selection feature flag is enabled. The multi-account API is
 * resolved through DI lazily, on the first check.
 */
package com.vk.auth.modal.base

import com.vk.di.DiResolver
import com.vk.di.api.ApiContext
import com.vk.di.context.diContext
import com.vk.superapp.multiaccount.api.MultiAccountDi
import com.vk.toggle.anonymous.SakFeatures

class QrExperimentHelper: ApiContext {

    private val multiAccountApi by lazy {
        DiResolver.getComponent(diContext(), MultiAccountDi::class.java).multiAccountData()
    }

    fun isAccountSelectionAvailable(): Boolean {
        return if (multiAccountApi.users().size > 1 && SakFeatures.Type.FEATURE_VKC_QR_ACCOUNT_SELECTION.isEnabled()) {
            true
        } else {
            false
        }
    }
}
