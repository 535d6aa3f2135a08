package com.vk.auth.main

/** A sign-in screen that hears the library's sign-ins while it is shown. */
interface AuthScreenListener : AuthCallback
