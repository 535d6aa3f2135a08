package com.vk.core.utils.newtork

/** The device's network as a network monitor reports it. */
sealed class NetworkStatus {
    /** A network is available. */
    object Available : NetworkStatus()
}
