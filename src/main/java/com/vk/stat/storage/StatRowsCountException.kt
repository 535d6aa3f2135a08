/*
 * An IllegalStateException subtype that carries only a message.
 */
package com.vk.stat.storage

internal class StatRowsCountException(
    message: String
) : IllegalStateException(
    message
)
