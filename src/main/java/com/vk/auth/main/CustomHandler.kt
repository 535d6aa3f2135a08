package com.vk.auth.main

/**
 * A client's own handling of a sign-in event that the library would otherwise handle.
 */
interface CustomHandler
