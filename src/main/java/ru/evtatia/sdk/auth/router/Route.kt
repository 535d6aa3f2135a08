package ru.evtatia.sdk.auth.router

/** The screen a process step leads to, or the one the step was taken on. */
typealias Route = AuthRoute
