/*
 * Composes the identification destination, which needs no route arguments and no view model. It
 * builds a BackFunction from the router and hands it to IdentificationContent as a Function0. The
 * function is remembered and rebuilt only when composer.changed reports a different router, so the
 * screen receives the same callback object across recompositions.
 */
package ru.evtatia.sdk.auth.router.auth;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function4;

import ru.evtatia.sdk.auth.identification.presentation.IdentificationScreen;
import ru.evtatia.sdk.auth.qrAuth.navigation.NavArgsHelper;

public final class IdentificationDestination implements Function4 {
    public final AuthFlowRouter $router;

    public IdentificationDestination(AuthFlowRouter authFlowRouter) {
        this.$router = authFlowRouter;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        androidx.compose.animation.AnimatedContentScope scope = (androidx.compose.animation.AnimatedContentScope) obj;
        androidx.navigation.NavBackStackEntry backStackEntry = (androidx.navigation.NavBackStackEntry) obj2;
        Composer composer = (Composer) obj3;
        // The flags Number is checked with the entry under the name "it"; the int result feeds
        // only tracing.
        int changedFlags = NavArgsHelper.checkIntArgument((Number) obj4, scope, "$this$composable", backStackEntry, "it");
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-834777633, changedFlags, -1, "ru.evtatia.sdk.auth.router.auth.AuthNavHost.<anonymous>.<anonymous>.<anonymous> (AuthNavHost.kt:407)");
        }
        AuthFlowRouter router = this.$router;
        composer.startReplaceGroup(1083339712);
        boolean routerChanged = composer.changed(router);
        Object remembered = composer.rememberedValue();
        // A BackFunction is created on first composition because the slot is empty, and again
        // whenever the router differs; with the same router the stored instance is returned.
        if (routerChanged || remembered == Composer.Companion.getEmpty()) {
            remembered = new BackFunction(router);
            composer.updateRememberedValue(remembered);
        }
        Function0 function = (Function0) remembered;
        composer.endReplaceGroup();
        IdentificationScreen.IdentificationContent((Function0) function, composer, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return Unit.INSTANCE;
    }
}
