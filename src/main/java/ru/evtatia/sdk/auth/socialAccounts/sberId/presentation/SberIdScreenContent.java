/*
 * Supplies the top bar for the Sber ID screen: invoke draws a TopAppBar with an empty title and
 * the stored click callback, unless the composer lets it skip.
 */
package ru.evtatia.sdk.auth.socialAccounts.sberId.presentation;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import appbar.TopAppBarKt;

public final class SberIdScreenContent implements Function2 {
    /**
     * Callback from the enclosing screen, passed unchanged as TopAppBar's fifth argument.
     */
    public final Function0 $onClick;

    public SberIdScreenContent(Function0 function0) {
        this.$onClick = function0;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composer, Object num) {
        Composer composer2 = (Composer) composer;
        int intValue = ((Number) num).intValue();
        // When the low two bits equal 2 and composer2.getSkipping() holds, only composer2.skipToGroupEnd() runs.
        if ((intValue & 3) == 2 && composer2.getSkipping()) {
            composer2.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(896329091, intValue, -1, "ru.evtatia.sdk.auth.socialAccounts.sberId.presentation.SberIdScreen.<anonymous> (SberIdScreen.kt:39)");
            }
            // In 494, bits 0 and 4 are clear. Under Compose's default-mask convention, that marks
            // only the title and the callback as supplied; the remaining arguments use their
            // defaults.
            TopAppBarKt.TopAppBar("", null, null, null, this.$onClick, null, 0L, 0L, false, composer2, 6, 494);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }
}
