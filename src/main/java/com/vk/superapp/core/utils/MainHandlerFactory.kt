/*
 * Creates a Handler bound to the main looper, for lazy delegates.
 */
package com.vk.superapp.core.utils

import android.os.Handler
import android.os.Looper

internal object MainHandlerFactory : () -> Handler {

    override fun invoke(): Handler = Handler(Looper.getMainLooper())
}
