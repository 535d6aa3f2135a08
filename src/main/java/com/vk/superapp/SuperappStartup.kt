package com.vk.superapp

import com.vk.superapp.api.host.HostManager

/**
 * The work the kit's start does when host sync is on: the API calls take the host manager's host.
 */
internal object SuperappStartup {
    fun run() = HostManager.sync()
}
