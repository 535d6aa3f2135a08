/*
 * Builds the ESIA screen inside the activity's composition. invoke takes the composer and the
 * changed flags, reads the view model from the activity's lazy viewModel field, and passes it with
 * two callbacks to EsiaScreenKt.EsiaScreen. Both callbacks are objects built from the activity and
 * kept in the composer's remembered slots, so they are rebuilt only when the activity instance
 * changes. EsiaRootContent runs this object inside its theme.
 */
package ru.evtatia.sdk.auth.socialAccounts.esia;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.Lazy;
import ru.evtatia.sdk.auth.socialAccounts.esia.presentation.EsiaScreenKt;
import ru.evtatia.sdk.march.SelectAccountViewModel;

public final class EsiaActivityContent implements Function2 {
    /**
     * Owning activity; it supplies the view model and is the receiver for both remembered
     * callbacks.
     */
    public final EsiaActivity this$0;

    public EsiaActivityContent(EsiaActivity esiaActivity) {
        this.this$0 = esiaActivity;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composer, Object num) {
        Composer composer2 = (Composer) composer;
        int intValue = ((Number) num).intValue();
        // When the low two bits equal 2 and composer2.getSkipping() holds, only composer2.skipToGroupEnd() runs and the
        // screen is not built.
        if ((intValue & 3) == 2 && composer2.getSkipping()) {
            composer2.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1733910131, intValue, -1, "ru.evtatia.sdk.auth.socialAccounts.esia.EsiaActivity.onCreate.<anonymous>.<anonymous> (EsiaActivity.kt:38)");
            }
            // Casting to Lazy and calling getValue resolves the view model on first access; later
            // compositions get the instance the Lazy already holds.
            SelectAccountViewModel selectAccountViewModel = (SelectAccountViewModel) ((Lazy) this.this$0.viewModel).getValue();
            EsiaActivity esiaActivity = this.this$0;
            composer2.startReplaceGroup(-1280058757);
            boolean changed = composer2.changed(esiaActivity);
            Object reference = composer2.rememberedValue();
            // A new EsiaActionReference is made only if the activity changed or no value is stored
            // yet. Otherwise the stored one is reused, so EsiaScreen gets the same callback object
            // across recompositions.
            if (changed || reference == Composer.Companion.getEmpty()) {
                reference = new EsiaActionReference(esiaActivity);
                composer2.updateRememberedValue(reference);
            }
            composer2.endReplaceGroup();
            Function1 function1 = (Function1) reference;
            EsiaActivity esiaActivity2 = this.this$0;
            // The zero-argument callback follows the same pattern in its own replace group, so the
            // two remembered slots stay apart.
            composer2.startReplaceGroup(-1280057385);
            boolean changed2 = composer2.changed(esiaActivity2);
            Object reference2 = composer2.rememberedValue();
            if (changed2 || reference2 == Composer.Companion.getEmpty()) {
                reference2 = new EsiaBackReference(esiaActivity2);
                composer2.updateRememberedValue(reference2);
            }
            composer2.endReplaceGroup();
            Function0 function0 = (Function0) reference2;
            EsiaScreenKt.EsiaScreen(selectAccountViewModel, function1, function0, composer2, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }
}
