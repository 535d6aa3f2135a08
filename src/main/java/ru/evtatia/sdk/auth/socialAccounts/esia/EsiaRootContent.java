/*
 * Root composable content for the ESIA activity. It takes the style from the activity's config and
 * renders EsiaActivityContent inside ThemeProvider.
 */
package ru.evtatia.sdk.auth.socialAccounts.esia;

import themeprovider.ThemeProviderKt;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import ru.evtatia.sdk.auth.Config;
import ru.evtatia.sdk.guiCompose.theme.style.ComposeStyle;

public final class EsiaRootContent implements Function2 {
    public final EsiaActivity this$0;

    public EsiaRootContent(EsiaActivity esiaActivity) {
        this.this$0 = esiaActivity;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composer, Object num) {
        Composer composer2 = (Composer) composer;
        int intValue = ((Number) num).intValue();
        if ((intValue & 3) == 2 && composer2.getSkipping()) {
            composer2.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-2074391881, intValue, -1, "ru.evtatia.sdk.auth.socialAccounts.esia.EsiaActivity.onCreate.<anonymous> (EsiaActivity.kt:35)");
            }
            // Only the style is taken from config; a null Config gives a null style instead of an
            // exception.
            Config value = (Config) this.this$0.config.getValue();
            // rememberComposableLambda keeps the content lambda stable across recompositions, so
            // ThemeProvider is not handed a new content object each time it runs.
            ThemeProviderKt.ThemeProvider(value != null ? value.getStyle() : null, (Function2) ComposableLambdaKt.rememberComposableLambda(1733910131, true, new EsiaActivityContent(this.this$0), composer2, 54), composer2, ComposeStyle.$stable | 48);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }
}
