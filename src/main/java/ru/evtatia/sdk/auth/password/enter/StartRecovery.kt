package ru.evtatia.sdk.auth.password.enter

/**
 * Action: the user forgot the password of the process and asks to recover it.
 */
data class StartRecovery(val processId: String) : PasswordEnterAction()
