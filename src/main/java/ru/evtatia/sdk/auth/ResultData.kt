package ru.evtatia.sdk.auth

/** What the sign-in flow learns on the way and hands back with its result. */
class ResultData(
    var forceLogin: Boolean? = null,
    var oauthLinkStatus: OauthResult.OauthLinkStatus? = null,
    var userHasEmail: Boolean = false,
    var userAccountWasUpdated: Boolean = false,
)
