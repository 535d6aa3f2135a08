package com.vk.auth

/**
 * What the client hands the sign-in library when it is first needed.
 */
interface AuthDependency
