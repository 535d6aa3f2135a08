package com.vk.auth.external

import android.content.Context
import com.vk.silentauth.client.ProviderChecker

/** A provider app is supported when it is installed and its package is one of the known providers. */
internal class ContextProviderChecker(private val context: Context) : ProviderChecker {
    override fun isProviderSupported(packageName: String): Boolean = ExternalAuthProvider(context).containsKey(packageName)
}
