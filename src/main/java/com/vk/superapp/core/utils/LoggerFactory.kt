/*
 * Supplies, via lazy, a composite logger that starts with one VkLogAdapter sink.
 */
package com.vk.superapp.core.utils

internal object LoggerFactory : () -> WebLogger.CompositeLogger {

    override fun invoke(): WebLogger.CompositeLogger = WebLogger.CompositeLogger.create(WebLogger.VkLogAdapter())
}
