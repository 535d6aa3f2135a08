package com.vk.core.util

/** A value that may be absent, for the Rx sources that may carry no null. */
class OptionalValue<T>(val value: T?) {
    companion object {
        fun <T> of(value: T?): OptionalValue<T> = OptionalValue(value)
    }
}
