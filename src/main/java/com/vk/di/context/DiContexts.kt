package com.vk.di.context

import com.vk.di.api.ApiContext
import com.vk.di.internal.apiContextFactory

/**
 * Finds the DI context of an object that looks components up.
 */
object DiContexts {
    fun from(apiContext: ApiContext): DiContext = apiContextFactory(apiContext)
}
