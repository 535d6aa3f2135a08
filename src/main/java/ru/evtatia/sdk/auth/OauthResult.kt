package ru.evtatia.sdk.auth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider

/** How signing in through a social service ended for the account, returned to the host app. */
@Parcelize
data class OauthResult(val provider: OauthServiceProvider, val status: OauthLinkStatus) : Parcelable {

    enum class OauthLinkStatus { LINKED, NOT_LINKED, ALREADY_LINKED }
}
