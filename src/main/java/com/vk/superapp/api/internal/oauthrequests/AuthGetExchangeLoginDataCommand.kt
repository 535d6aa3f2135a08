/*
 * Builds the arguments for a rationale dialog from three API calls made with the given access
 * token and secret. onExecute may first hand the manager a single credentials entry. It then zips
 * the exchange-token, user and account-info singles and blocks for the combined result. The first
 * returned user is matched by id against the exchange-token entries, and any thrown error goes to
 * handleError.
 */
package com.vk.superapp.api.internal.oauthrequests

import com.vk.api.generated.account.dto.AccountGetInfoFieldsDto
import com.vk.api.generated.users.dto.UsersFieldsDto
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.ApiCredentials
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.dto.auth.RationaleDialogArgs
import com.vk.superapp.api.generated.account.SuperappAccountApi
import com.vk.superapp.api.generated.auth.SuperappAuthApi
import com.vk.superapp.api.generated.users.SuperappUsersApi
import com.vk.superapp.api.internal.extensions.toSuperappRequest
import com.vk.superapp.api.internal.toSingle
import io.reactivex.rxjava3.core.Single

internal class AuthGetExchangeLoginDataCommand(
    private val accessToken: String,
    private val secret: String?,
    private val expiresInSec: Int,
    private val createdMs: Long,
    private val shouldSetSingleCreds: Boolean
) : BaseAuthCommand<RationaleDialogArgs>() {

    /**
     * The three call objects are built when the command is constructed and are only turned into
     * requests inside onExecute.
     */
    private val exchangeTokenCall = SuperappAuthApi.authService().authGetExchangeToken()

    private val usersCall = SuperappUsersApi.usersService().usersGet(
        fields = listOf(UsersFieldsDto.PHOTO_100)
    )

    private val accountInfoCall = SuperappAccountApi.accountService().accountGetInfo(listOf(AccountGetInfoFieldsDto.COUNTRY))

    override fun onExecute(manager: VKApiManager): RationaleDialogArgs {
        if (shouldSetSingleCreds) {
            manager.t(listOf(ApiCredentials(accessToken, secret, expiresInSec, createdMs, UserId.DEFAULT)))
        }
        return try {
            // Single.zip emits only after all three singles succeed; the first failure makes
            // blockingGet throw into the catch below.
            val exchangeToken = exchangeTokenCall.toSuperappRequest().withCredentials(accessToken, secret).toSingle()
            val userFullInfo = usersCall.toSuperappRequest().withCredentials(accessToken, secret).toSingle()
            val accountInfo = accountInfoCall.toSuperappRequest().withCredentials(accessToken, secret).toSingle()

            // Account info is requested together with the rest but not used in the result
            Single.zip(exchangeToken, userFullInfo, accountInfo) { exchangeTokens, userFullInfoList, _ ->
                val user = userFullInfoList.firstOrNull()
                // Example: if the first user has id 5 and the exchange list has entries for ids 3
                // and 5, the id-5 token is used; a null list or no match gives null.
                val exchangeToken = exchangeTokens.users?.find { it.userId == user?.id }?.accessToken

                // The message records which of the two values was missing.
                if (user == null || exchangeToken == null) throw EmptyDataException(
                        "AuthGetExchangeLoginDataCommand: exchange token or user info is null. " +
                                "Exchange token is null? ${exchangeToken == null}; User info is null? ${user == null}"
                )
                else {
                    // Null names become empty strings, so a first name of Ann with no last name
                    // gives the title "Ann " with a trailing space.
                    val firstName = user.firstName.orEmpty()
                    RationaleDialogArgs(
                            firstName = firstName,
                            avatar = user.photo100,
                            accessToken = exchangeToken,
                            title = "$firstName ${user.lastName.orEmpty()}"
                    )
                }
            }.blockingGet()
        } catch (e: Throwable) {
            // Errors from the zip, including EmptyDataException, are passed to handleError, whose
            // return value becomes the result.
            handleError(e)
        }
    }
}
