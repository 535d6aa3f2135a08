/*
 * After a successful login, this model swaps the stored API credentials and accounts for the new
 * session, then loads the user's profile and saves it as the only account. The credential reset in
 * afterSuccessAuth runs as soon as the method is called, while the profile load and account insert
 * run only when the returned Observable is subscribed. Avatar upload reuses the same profile
 * Single, so the stored profile is refreshed after each upload. Legal links, the feature flag and
 * the email-ads choice are read from VkClientAuthLib objects.
 */
package com.vk.auth.main

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.Log
import com.vk.accountmanager.data.AccountData
import com.vk.accountmanager.di.AccountManagerComponent
import com.vk.accountmanager.domain.AccountManagerRepository
import com.vk.api.sdk.VK
import com.vk.auth.BaseAuthModel
import com.vk.auth.api.commands.AccountAvatarUploadCommand
import com.vk.auth.api.models.AuthResult
import com.vk.auth.exchangetoken.ExchangeTokenCommand
import com.vk.auth.main.AuthModel.EmailAdsAcceptance
import com.vk.di.DiResolver
import com.vk.di.context.DiContexts
import com.vk.superapp.api.core.SuperappApiCore
import com.vk.superapp.api.dto.account.AccountProfile
import com.vk.superapp.api.dto.auth.VkAuthExchangeLogin
import com.vk.superapp.bridges.superappApi
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Locale

open class VkClientAuthModel(
    context: Context,
    data: VkClientAuthLibConfig.AuthModelData
) : BaseAuthModel(context) {

    private val libverifyInfo = data.libverifyInfo
    private val enabled = data.useEsiaTestDomain
    val clientId = data.clientSecret
    private val skipExchange = data.ignoreSuccessAuth
    private val quietErrors = data.isAvatarUploadBlocking

    /**
     * The repository is resolved from the DI scope on first access of accountManager and reused
     * afterwards; Kotlin's default lazy synchronizes that first resolution.
     */
    private val accountManagerLazy = lazy {
        DiResolver.getComponent(
            DiContexts.from(AuthModelDiScope()),
            AccountManagerComponent::class.java
        ).accountManagerRepository
    }

    val accountManager: AccountManagerRepository
        get() = accountManagerLazy.value

    /**
     * Each read of this property builds a new Single. Every subscription calls the API on the IO
     * scheduler, saves the profile to profileStorage and delivers it on the main thread.
     */
    val accountProfile: Single<AccountProfile>
        get() = superappApi.account.getProfile()
            .subscribeOn(Schedulers.io())
            .doOnSuccess { VkClientAuthLib.profileStorage.save(it) }
            .observeOn(AndroidSchedulers.mainThread())

    fun logoutSuperapp(): Observable<Boolean> {
        return superappApi.auth.logout()
    }

    override fun afterSuccessAuth(authResult: AuthResult): Observable<VkAuthExchangeLogin> {
        // When skipExchange is true, no credentials or accounts are touched and a single empty
        // VkAuthExchangeLogin is emitted on the main thread.
        return if (skipExchange) {
            Observable.just(VkAuthExchangeLogin.empty())
                .observeOn(AndroidSchedulers.mainThread())
        } else {
            // Clear previous sessions and stored accounts before saving the new one
            VK.u()
            SuperappApiCore.apiManager.setCredentials(emptyList())
            VK.z(emptyList())
            accountManager.getAccounts().forEach {
                accountManager.removeAccount(it)
            }

            // The credential list holds exactly one entry for the new user, stamped with the
            // current time.
            SuperappApiCore.apiManager.setCredentials(
                listOf(
                    com.vk.api.sdk.ApiCredentials(
                        authResult.accessToken,
                        authResult.secret,
                        authResult.expiresInSec,
                        System.currentTimeMillis(),
                        authResult.userId
                    )
                )
            )
            VK.y(
                authResult.userId,
                authResult.accessToken,
                authResult.secret,
                authResult.expiresInSec,
                System.currentTimeMillis(),
                true
            )

            // getExchangeToken is called inside doOnNext, so it runs only when the profile
            // arrives, not when afterSuccessAuth is called.
            val exchangeTokenCommand = ExchangeTokenCommand(accountManager, VkClientAuthLib.exchangeTokenSettings)
            accountProfile.toObservable()
                .doOnNext {
                    // A null phone is stored as an empty string. This account is added after every
                    // earlier account was removed above, so it ends up as the only stored account.
                    accountManager.addAccount(
                        AccountData(
                            authResult.userId,
                            it.phone.orEmpty(),
                            authResult.accessToken,
                            authResult.secret,
                            authResult.expiresInSec,
                            authResult.refreshToken,
                            System.currentTimeMillis(),
                            0,
                            exchangeTokenCommand.getExchangeToken(authResult.userId)
                        )
                    )
                }
                .map { VkAuthExchangeLogin.empty() }
                .doOnComplete { VkClientAuthLib.onAccountsRemoved(appContext) }
        }
    }

    override fun isFeatureEnabled(): Boolean {
        return VkClientAuthLib.isFeatureEnabled()
    }

    private fun uploadAvatar(authResult: AuthResult, avatarFileUri: Uri): Observable<AccountProfile> {
        // Each emission of the upload command is mapped to a new profile fetch, which also
        // refreshes profileStorage.
        return executeCommand(
            AccountAvatarUploadCommand(
                authResult.userId,
                avatarFileUri.toString(),
                cacheDir = appContext.cacheDir
            )
        ).flatMap { accountProfile.toObservable() }
    }

    @SuppressLint("CheckResult")
    override fun updateAvatar(authResult: AuthResult, avatarFileUri: Uri) {
        // When quietErrors is true, blockingSubscribe blocks the calling thread until the upload
        // and profile refresh finish. Otherwise the work runs without waiting. Either way, results
        // are discarded and errors are only logged, so the caller is never told of a failure.
        uploadAvatar(authResult, avatarFileUri).also { observable ->
            if (quietErrors) {
                observable.blockingSubscribe({  }, { Log.e("AuthLib", "", it) })
            } else {
                observable.subscribe({  }, { Log.e("AuthLib", "", it) })
            }
        }
    }

    override fun getLibverifyInfo(): VkClientLibverifyInfo {
        return libverifyInfo
    }

    override fun getTermsProvider(): () -> List<TermsLink> {
        return VkClientAuthLib.legalInfo.termsProvider
    }

    override fun getPrivacyPolicyLink(countryIsoCode: String): String {
        // countryIsoCode is not used; every country gets the same link. The same holds for
        // getUserAgreementLink.
        return VkClientAuthLib.legalInfo.getPrivacyPolicyLink()
    }

    override fun getUserAgreementLink(countryIsoCode: String): String {
        return VkClientAuthLib.legalInfo.getUserAgreementLink()
    }

    override fun getEmailAdsAcceptance(): EmailAdsAcceptance {
        val value = VkClientAuthLib.authConfig.storage.get(KEY_EMAIL_ADS_ACCEPTANCE)
        return when (value) {
            null -> EmailAdsAcceptance.UNKNOWN
            else -> (try {
                // Uppercasing with Locale.US avoids locale-specific case rules, so "unknown" maps
                // to UNKNOWN. Any text that matches no constant makes valueOf throw, and that also
                // yields UNKNOWN.
                EmailAdsAcceptance.valueOf(value.uppercase(Locale.US))
            } catch (e: IllegalArgumentException) {
                null
            }) ?: EmailAdsAcceptance.UNKNOWN
        }
    }

    override fun setEmailAdsAcceptance(value: EmailAdsAcceptance) {
        // Stores the enum name, which getEmailAdsAcceptance parses back with valueOf.
        VkClientAuthLib.authConfig.storage.put(KEY_EMAIL_ADS_ACCEPTANCE, value.name)
    }

    companion object {
        private const val KEY_EMAIL_ADS_ACCEPTANCE = "__VkConnect_AdsAcceptance__"
    }
}
