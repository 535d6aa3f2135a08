package com.vk.di.api

/**
 * An object (view, fragment, delegate) that looks up DI components; its DI context is found from what it is.
 */
interface ApiContext
