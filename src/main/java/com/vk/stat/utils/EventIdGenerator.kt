/*
 * Builds event ids by incrementing the previous one, starting from a random value when there is
 * none.
 */
package com.vk.stat.utils

import kotlin.random.Random

/**
 * Getting next event id
 */
internal class EventIdGenerator {

    private val random by lazy {
        Random(System.currentTimeMillis())
    }

    /**
     * A null id draws 1000 until 9999999, so the first id falls in 1001..10000000. Int.MAX_VALUE
     * wraps to Int.MIN_VALUE.
     */
    fun nextId(id: Int?) = (id ?: random.nextInt(1000, 10_000_000)) + 1

    companion object
}
