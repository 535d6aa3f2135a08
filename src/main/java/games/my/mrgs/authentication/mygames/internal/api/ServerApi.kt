/*
 * Declares suspending server calls that exchange a session token for credentials and that check
 * whether a subscription profile exists.
 */
package games.my.mrgs.authentication.mygames.internal.api

import games.my.mrgs.authentication.MRGSCredentials

interface ServerApi {
    suspend fun checkAuthentication(sessionToken: String, authHost: String, userId: String?): MRGSCredentials
    suspend fun isSubscribed(lang: String, sezamId: String?, inGameUserId: String?, authHost: String?): Boolean
}
