/*
 * Composes a TopAppBar with an empty title and passes it the $onClick function supplied at
 * construction.
 */
package ru.evtatia.sdk.auth.select.presentation;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import appbar.TopAppBarKt;

public final class SelectAccountContent implements Function2 {
    public final Function0 $onClick;

    public SelectAccountContent(Function0 function0) {
        this.$onClick = function0;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        int intValue = ((Number) obj2).intValue();
        // When the low two bits of the flags equal 2 and the composer allows skipping, the earlier
        // output is kept via skipToGroupEnd. For example, flags 6 give 6 & 3 = 2, so TopAppBar is
        // not called if getSkipping() is true; flags 1 give 1, so the bar is composed again.
        if ((intValue & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1187684434, intValue, -1, "ru.evtatia.sdk.auth.select.presentation.SelectAccountScreen.<anonymous> (SelectAccountScreen.kt:64)");
            }
            // Apart from the empty title and $onClick, the arguments are fixed nulls, zeros and
            // false, with the flag values 6 and 494 passed unchanged.
            TopAppBarKt.TopAppBar("", null, null, null, this.$onClick, null, 0L, 0L, false, composer, 6, 494);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }
}
