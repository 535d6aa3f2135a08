/*
 * Holds one shared composable lambda wrapping SelectAccountComposableLambda.INSTANCE, created once
 * when the class is initialised.
 */
package ru.evtatia.sdk.auth.select.presentation;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class SelectAccountComposables {
    public static final ComposableLambda contentLambda = ComposableLambdaKt.composableLambdaInstance(-279932028, false, SelectAccountComposableLambda.INSTANCE);
}
