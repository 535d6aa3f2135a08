/*
 * A bound service that hands the system its authenticator's binder. The authenticator answers
 * edit, add, confirm, token and update requests with an unsupported-operation error bundle. It
 * gives a null token label and reports features as met only when none are asked for.
 */
package com.vk.accountmanager.data

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder

/**
 * The authenticator of the SDK's account type (res/xml/vk_account_authenticator.xml), which the system wants
 * before it lets AccountManagerRepositoryImpl keep accounts of that type. The accounts are added only by the
 * sign-in, so the system's own requests to add, confirm or renew one are refused.
 */
class AccountAuthenticatorService : Service() {

    /**
     * Made on the first bind, when the service already has its context, and reused for every later
     * bind.
     */
    private val authenticator by lazy { Authenticator(this) }

    override fun onBind(intent: Intent?): IBinder = authenticator.iBinder

    private class Authenticator(context: Context) : AbstractAccountAuthenticator(context) {
        /**
         * Each request gets a new bundle that holds only the error code and message keys, which
         * AccountManager reads as a failed request.
         */
        private fun unsupported() = Bundle().apply {
            putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION)
            putString(AccountManager.KEY_ERROR_MESSAGE, "accounts of this type are added by the sign-in only")
        }

        override fun editProperties(response: AccountAuthenticatorResponse?, accountType: String?) = unsupported()

        override fun addAccount(
            response: AccountAuthenticatorResponse?, accountType: String?, authTokenType: String?,
            requiredFeatures: Array<out String>?, options: Bundle?
        ) = unsupported()

        override fun confirmCredentials(response: AccountAuthenticatorResponse?, account: Account?, options: Bundle?) =
            unsupported()

        override fun getAuthToken(
            response: AccountAuthenticatorResponse?, account: Account?, authTokenType: String?, options: Bundle?
        ) = unsupported()

        /**
         * No label for any token type, since this authenticator never issues tokens.
         */
        override fun getAuthTokenLabel(authTokenType: String?): String? = null

        override fun updateCredentials(
            response: AccountAuthenticatorResponse?, account: Account?, authTokenType: String?, options: Bundle?
        ) = unsupported()

        /**
         * A null or empty feature list is reported as met. Any named feature is answered false.
         */
        override fun hasFeatures(response: AccountAuthenticatorResponse?, account: Account?, features: Array<out String>?) =
            Bundle().apply { putBoolean(AccountManager.KEY_BOOLEAN_RESULT, features.isNullOrEmpty()) }
    }
}
