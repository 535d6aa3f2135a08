package com.vk.superapp.core.errors

/**
 * A failed request's error as the screen that made it gets it. A screen that shows it itself says
 * so through [handle] (or marks it handled); else the error handler shows its default message.
 */
class CommonError(val throwable: Throwable) {
    val error: Throwable get() = throwable

    var isHandled = false
        private set

    /** The screen's own [action] shows the error. */
    fun handle(action: () -> Unit) {
        isHandled = true
        action()
    }

    /** The screen shows the error by [action]. */
    fun show(action: () -> Unit) = handle(action)

    /** The error handler's default message shows the error. */
    fun handleDefault() = Unit

    fun markHandled() {
        isHandled = true
    }

    // The forms the phone screen calls: shown by the screen, or dropped
    fun handleUi(action: () -> Unit) = handle(action)

    fun consume() = markHandled()

    // The screen's [delegate] shows the error.
    fun handleWith(delegate: (Throwable) -> Unit) = handle { delegate(throwable) }
}
