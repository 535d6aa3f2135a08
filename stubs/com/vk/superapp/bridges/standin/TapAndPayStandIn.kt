// Stand-in for the device wallet's tap-and-pay service (push provisioning of virtual cards), which
// can't be had: one wallet on this device with its wallet and client ids and the card tokens it holds
// per network. Push provisioning is payment: it adds no card and opens no screen.
package com.vk.superapp.bridges.standin

import android.app.Activity
import android.content.Context
import com.vk.superapp.bridges.SuperappTapAndPayBridge
import com.vk.superapp.bridges.dto.tapandpay.VkTokenizationNetworkName
import com.vk.superapp.bridges.dto.tapandpay.VkTokenizationPushData
import com.vk.superapp.core.utils.WebLogger
import io.reactivex.rxjava3.core.Single
import java.util.UUID

class TapAndPayStandIn : SuperappTapAndPayBridge {
    private var context: Context? = null
    private val tokens = mutableMapOf<VkTokenizationNetworkName, MutableSet<String>>()

    /** The wallet's tokens on [network] (the cards already on the device). */
    fun tokens(network: VkTokenizationNetworkName): MutableSet<String> = tokens.getOrPut(network) { mutableSetOf() }

    override fun prepare(context: Context) {
        this.context = context.applicationContext
    }

    override fun startPushProvisioning(activity: Activity, data: VkTokenizationPushData, requestCode: Int) =
        WebLogger.logInfo("no card pushed: *${data.card.lastDigits} on ${data.card.networkName}")

    override fun isTokenFree(deviceTokens: Array<String>, networkName: VkTokenizationNetworkName): Single<Boolean> =
        Single.fromCallable { deviceTokens.none { it in tokens(networkName) } }

    override fun getWalletId(): Single<String> = Single.fromCallable { id("wallet_id") }

    override fun getClientId(): Single<String> = Single.fromCallable { id("client_id") }

    /** An id made once for this device and kept in the wallet's prefs. */
    private fun id(key: String): String {
        val prefs = checkNotNull(context) { "prepare first" }.getSharedPreferences("tap_and_pay", Context.MODE_PRIVATE)
        return prefs.getString(key, null) ?: UUID.randomUUID().toString().also { prefs.edit().putString(key, it).apply() }
    }
}
