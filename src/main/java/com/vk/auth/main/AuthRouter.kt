package com.vk.auth.main

/**
 * Opens the sign-in screens.
 */
interface AuthRouter
