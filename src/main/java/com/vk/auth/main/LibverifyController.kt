package com.vk.auth.main

/**
 * Phone verification through the libverify service (silent SMS or call-in check).
 */
interface LibverifyController {
    fun isAvailable(): Boolean
}
