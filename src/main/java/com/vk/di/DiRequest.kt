package com.vk.di

/**
 * Extra arguments of a component request.
 */
class DiRequest<out T>(val arguments: T)
