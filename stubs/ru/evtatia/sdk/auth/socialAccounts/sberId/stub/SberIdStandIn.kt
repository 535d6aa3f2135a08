// Stand-in for the Sber ID sign-in service: the user is taken to be signed in there, and it issues a
// fresh one-time authorization code for each request, which it remembers as issued; the sign-in server
// redeems a code once for the user it stands for.
package ru.evtatia.sdk.auth.socialAccounts.sberId.stub

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import ru.evtatia.sdk.auth.socialAccounts.sberId.SberIdService

class SberIdStandIn : SberIdService {
    val issued: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** The user signed in there. */
    val user: String = UUID.randomUUID().toString()

    override suspend fun authorize(): String = UUID.randomUUID().toString().also { issued.add(it) }

    fun redeem(code: String): String? = user.takeIf { issued.remove(code) }
}
