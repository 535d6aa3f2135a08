/*
 * Wraps a ProcessError as a screen Failure; JvmName fixes the Java class name.
 */
@file:JvmName("ProcessErrorExtensionsKt")

package ru.evtatia.sdk.auth.api.model

fun ProcessError.toFailure(): Failure = FeatureFailure(this)
