package com.vk.auth.main

/**
 * Sends the sign-in screens' statistics.
 */
interface AuthStatSender
