package com.vk.superapp.bridges

import android.app.Activity
import android.content.Context
import com.vk.superapp.bridges.dto.tapandpay.VkTokenizationNetworkName
import com.vk.superapp.bridges.dto.tapandpay.VkTokenizationPushData
import io.reactivex.rxjava3.core.Single

/**
 * The device wallet's tap-and-pay: whether a card token is free on the device, the wallet and
 * client ids, and push provisioning of a virtual card (its screen answers [startPushProvisioning]'s
 * request code with the issuer token id). [prepare] binds it to a context before each call.
 */
interface SuperappTapAndPayBridge {
    fun prepare(context: Context)

    fun startPushProvisioning(activity: Activity, data: VkTokenizationPushData, requestCode: Int)

    fun isTokenFree(deviceTokens: Array<String>, networkName: VkTokenizationNetworkName): Single<Boolean>

    fun getWalletId(): Single<String>

    fun getClientId(): Single<String>
}
