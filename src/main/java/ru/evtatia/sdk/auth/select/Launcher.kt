package ru.evtatia.sdk.auth.select

/** What the account-selection logic is told: the user's choice and the server's answers. */
internal sealed class Launcher

/** The next screen the account-selection logic asks for. */
internal sealed class ShowStep
