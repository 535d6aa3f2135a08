package ru.evtatia.sdk.auth.password.enter

/** What the password-entry screen's logic is told: user input and the server's answers. */
sealed class PasswordEnterAction

/** What the password-entry logic asks the screen to do once. */
sealed class PasswordEnterEffect
