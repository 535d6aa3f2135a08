package com.vk.auth.oauth.vk

import android.content.Intent
import android.os.Parcelable
import com.vk.dto.common.id.UserId
import kotlinx.parcelize.Parcelize

/** The VK provider's result as its OAuth activity hands it back in the result intent. */
sealed class OauthResult : Parcelable {
    @Parcelize
    object OauthEmpty : OauthResult()

    @Parcelize
    class OauthError(val error: String) : OauthResult()

    /** [authAnswer]: the flow that the server goes on with, when it answers with one instead of a token. */
    @Parcelize
    class OauthSuccess(
        val token: String,
        val uuid: String,
        val expireTime: Long,
        val userId: UserId,
        val firstName: String,
        val lastName: String,
        val avatar: String?,
        val phone: String?,
        val oauthCode: OauthCodeData?,
        val authAnswer: AuthAnswer? = null
    ) : OauthResult() {
        val photo: String? get() = avatar
    }

    @Parcelize
    class OauthCodeData(val code: String, val state: String, val codeVerifier: String) : Parcelable

    @Parcelize
    class AuthAnswer(val flowType: String, val oauthSid: String) : Parcelable

    companion object {
        private const val EXTRA_RESULT = "vk_oauth_result"

        fun createIntent(result: OauthResult): Intent = Intent().putExtra(EXTRA_RESULT, result)

        @Suppress("DEPRECATION")
        fun fromIntent(intent: Intent): OauthResult = intent.getParcelableExtra(EXTRA_RESULT) ?: OauthEmpty
    }
}
