package com.vk.core.util

/** A value made by [init] on first use. */
fun <T> createLazy(init: () -> T): Lazy<T> = lazy(init)
