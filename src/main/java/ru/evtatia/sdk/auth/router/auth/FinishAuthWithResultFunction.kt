/*
 * Builds the result Intent for AuthEntryActivity from the access token, the account and fields of
 * its authState, then sets it as an OK result and finishes the activity.
 */
package ru.evtatia.sdk.auth.router.auth

import android.app.Activity
import android.content.Intent
import ru.evtatia.sdk.auth.AuthEntryActivity
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.OauthResult
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider

// Hands the auth result back to the caller of AuthEntryActivity and closes it.
class FinishAuthWithResultFunction(private val activity: Activity) : (String, UserAccount) -> Unit {
    override fun invoke(accessToken: String, account: UserAccount) {
        // The cast throws when the activity is not an AuthEntryActivity, so this function must
        // only be built with one.
        activity as AuthEntryActivity
        val result = Intent()
                .putExtra("accessToken", accessToken)
                .putExtra("userAccount", account)
                .putExtra("tmxSessionId", activity.authState.tmxSessionId)
                .putExtra("marketingNewsletterByEmailAccepted", activity.authState.marketingNewsLetterByEmailAccepted)
                .putExtra("marketingNewsletterByPhoneAccepted", activity.authState.marketingNewsLetterByPhoneAccepted)
        val processType = (activity.config.value as Config).processType
        var socialResult: OauthResult? = null
        // Only the three LOGIN_ process types map to a provider; for example LOGIN_VK with a
        // stored oauthLinkStatus yields an OauthResult for VK, while any other process type leaves
        // the oauthResult extra null.
        val oauthLinkStatus4Result = when (processType) {
            Config.ProcessType.LOGIN_VK -> OauthServiceProvider.VK
            Config.ProcessType.LOGIN_ESIA -> OauthServiceProvider.ESIA
            Config.ProcessType.LOGIN_SBER -> OauthServiceProvider.SBER
            else -> null
        }
        if (oauthLinkStatus4Result != null && activity.authState.oauthLinkStatus != null) {
            socialResult = OauthResult(oauthLinkStatus4Result, requireNotNull(activity.authState.oauthLinkStatus))
        }
        activity.setResult(Activity.RESULT_OK,
                result.putExtra("oauthResult", socialResult)
                        .putExtra("identificationAccessible", activity.authState.identificationAccessible))
        // setResult runs first because the activity hands back the result that is set when finish
        // is called.
        activity.finish()
    }
}
