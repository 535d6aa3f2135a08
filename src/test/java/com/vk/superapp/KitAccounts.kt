/*
 * Prepares the kit for storage tests. It gives the test app one signing certificate and switches
 * on the account-manager feature toggle. Only then does it start the common kit with a game app
 * info and a base executor. Finally it returns the account repository from the component in the
 * application's DI context. Callers get the repository that the kit itself uses.
 */
package com.vk.superapp

import android.app.Application
import android.content.pm.Signature
import android.content.pm.SigningInfo
import com.vk.accountmanager.di.AccountManagerComponent
import com.vk.accountmanager.domain.AccountManagerRepository
import com.vk.di.context.applicationDiContext
import com.vk.di.diComponent
import com.vk.superapp.core.SuperappConfig
import com.vk.superapp.core.utils.VkBaseExecutorProvider
import com.vk.toggle.anonymous.SakFeatures
import org.robolectric.Shadows.shadowOf

/** Starts the kit in [app] (signed, the system account manager's toggle on); the accounts it keeps there. */
fun startKitWithAccounts(app: Application): AccountManagerRepository {
    // The signature is set on Robolectric's mutable package info, so code that reads the app's
    // signing info finds one.
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signingInfo =
        SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature("3082010a0282010100c3"))) }
    SakFeatures.toggleManager().setEnabled(SakFeatures.Type.FEATURE_VKC_ACCOUNT_MANAGER, true)
    SuperappKitCommon.init(SuperappConfig.Builder(app).setAppInfo(SuperappConfig.AppInfo("game", "51234", "1.0"))
        .setExecutorProvider(VkBaseExecutorProvider()).build())
    // The repository is read only after init, from the component registered in the application's
    // DI context.
    return diComponent(app.applicationDiContext(), AccountManagerComponent::class).accountManagerRepository
}
