package com.vk.auth.credentials

/**
 * The device's saved-credentials service that the client hands in (for example a password manager).
 */
interface CredentialsManager
