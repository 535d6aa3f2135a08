// Stand-in for the VK ID sign-in service: one VK user (its uuid fixed per stand-in) is taken to be
// signed in there, and each request gets a fresh silent token for that user, remembered as issued; the sign-in
// server redeems a token once for that user.
package ru.evtatia.sdk.auth.socialAccounts.vkId.stub

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import ru.evtatia.sdk.auth.socialAccounts.vkId.VkIdService
import ru.evtatia.sdk.auth.socialAccounts.vkId.VkIdSession

class VkIdStandIn(val uuid: String = UUID.randomUUID().toString()) : VkIdService {
    val issued: MutableSet<String> = ConcurrentHashMap.newKeySet()

    override suspend fun authorize() = VkIdSession(UUID.randomUUID().toString().also { issued.add(it) }, uuid)

    fun redeem(silentToken: String): String? = uuid.takeIf { issued.remove(silentToken) }
}
