package com.vk.auth.main

import android.content.Context

/**
 * The router used when the client set none: it opens the library's own sign-in screens.
 */
class AuthRouterImpl(private val context: Context) : AuthRouter
