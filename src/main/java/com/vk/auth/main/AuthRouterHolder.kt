package com.vk.auth.main

/**
 * The router, the sign-up order and the collected data that the sign-in host's screens share.
 */
class AuthRouterHolder(
    val signUpRouter: AuthRouter,
    val signUpStrategy: SignUpStrategy,
    val dataHolder: SignUpDataHolder
)
