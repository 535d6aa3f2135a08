package com.vk.auth.api

import android.content.Context
import com.vk.auth.api.xowner.XOwnerConfig
import java.util.concurrent.ExecutorService

/**
 * What the sign-in API calls need: keep-alive connections, the X-Owner methods, whether the host may be chosen,
 * and the executor they run on.
 */
class AuthApiConfig(
    val context: Context,
    val keepAlive: Boolean,
    val xOwnerConfig: XOwnerConfig,
    val chooseHostFeature: () -> Boolean,
    val authExchangeInterceptor: ((String) -> String)?,
    val executorProvider: ExecutorService
)
