/*
 * Adapts VkExternalOauthManager to the OAuthProvider interface. startOAuthActivity launches the
 * external flow from an activity. handleOAuthActivityResult turns the manager's parsed activity
 * result into an OAuthResult for the caller. A successful result becomes either external-auth data
 * or silent-auth info, and an error becomes a localized message.
 */
package com.vk.auth.oauth.vk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.Keep
import com.vk.auth.common.AuthStrings
import com.vk.auth.oauth.OAuthProvider
import com.vk.auth.oauth.OAuthResult
import com.vk.core.extensions.doOnDestroy
import com.vk.silentauth.SilentAuthInfo
import com.vk.superapp.api.core.SuperappApiCore
import com.vk.superapp.api.core.getUuid

@Keep
class VkExternalOAuthProvider(context: Context) : OAuthProvider {

    private val context = context
    private val oauthManager = VkExternalOauthManager(context)

    override fun handleOAuthActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
        onResult: (OAuthResult) -> Unit
    ): Boolean {
        // Returns true when the manager recognised the result, meaning anything but OauthEmpty and
        // including errors. Any exception, even one thrown by onResult, is swallowed and yields
        // false.
        return try {
            val oauthResult = oauthManager.handleActivityResult(requestCode, resultCode, intent)
            when (oauthResult) {
                is OauthResult.OauthSuccess -> {
                    val authAnswer = oauthResult.authAnswer
                    // An auth answer yields ExternalAuthData from its flow type and OAuth sid,
                    // plus the API core uuid and the manager's redirect URL; otherwise the token
                    // fields go into SilentAuthInfo.
                    if (authAnswer != null) {
                        val flowType = authAnswer.flowType
                        val oauthSid = authAnswer.oauthSid
                        val uuidSig = SuperappApiCore.getUuid().toString()
                        val redirectUrl = oauthManager.getRedirectUrl(context)
                        onResult(OAuthResult.ExternalAuthData(flowType, oauthSid, uuidSig, redirectUrl))
                    } else {
                        // The same photo value fills three consecutive positions, and the last
                        // argument is null.
                        val silentAuthInfo = SilentAuthInfo(
                            oauthResult.userId,
                            oauthResult.uuid,
                            oauthResult.token,
                            oauthResult.expireTime,
                            oauthResult.firstName,
                            oauthResult.photo,
                            oauthResult.photo,
                            oauthResult.photo,
                            oauthResult.lastName,
                            oauthResult.phone,
                            null
                        )
                        onResult(OAuthResult.SilentAuth(silentAuthInfo))
                    }
                }
                is OauthResult.OauthError -> {
                    onResult(OAuthResult.Error(context.getString(AuthStrings.oauthError)))
                }
                else -> Unit
            }
            oauthResult != OauthResult.OauthEmpty
        } catch (e: Throwable) {
            false
        }
    }

    override fun startOAuthActivity(activity: Activity, bundle: Bundle?) {
        // The activity is finished from the manager's callback, and disposing on destroy stops the
        // flow from running past the activity's lifetime.
        val disposable = oauthManager.startAuthFlow(activity, bundle) {
            activity.finish()
        }
        activity.doOnDestroy {
            disposable.dispose()
        }
    }
}
