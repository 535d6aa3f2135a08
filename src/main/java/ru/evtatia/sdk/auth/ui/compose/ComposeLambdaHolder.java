/*
 * Holds, in a static field set at class initialisation, the result of b_2.c on
 * ComposableSingletonContent.INSTANCE.
 */
package ru.evtatia.sdk.auth.ui.compose;

import androidx.compose.runtime.internal.a_2;
import androidx.compose.runtime.internal.b_2;

public abstract class ComposeLambdaHolder {
    public static final a_2 composableLambda = b_2.c(-1878317959, false, ComposableSingletonContent.INSTANCE);
}
