package com.vk.core.util

/** A value made by [init] on first use. */
fun <T> createLazy(init: () -> T): Lazy<T> = lazy(init)

// The same, under the name that the list rows use
fun <T> lazy(init: () -> T): Lazy<T> = kotlin.lazy(init)
