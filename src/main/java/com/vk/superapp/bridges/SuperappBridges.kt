package com.vk.superapp.bridges

/**
 * The host's bridges, set when the kit starts.
 */
object SuperappBridges {
    lateinit var superappApi: SuperappApi

    fun superappApi(): SuperappApi = superappApi
}

val superappApi: SuperappApi
    get() = SuperappBridges.superappApi
