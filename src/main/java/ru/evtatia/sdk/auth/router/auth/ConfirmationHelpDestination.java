/*
 * Composes the confirmation-help destination. It decodes the ConfirmationHelp route once per
 * composition slot and gets a view model stored under "ConfirmationHelp" from the current
 * ViewModelStoreOwner, with a ConfirmationHelpViewModelInitializer as its factory. It then passes
 * the view model, the whole route, Config's action-visibility flag and the router to
 * ConfirmationHelpContent. Unlike the finishing-failure destination, the screen receives the route
 * object itself rather than values taken from it.
 */
package ru.evtatia.sdk.auth.router.auth;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Reflection;

import ru.evtatia.sdk.auth.Config;
import ru.evtatia.sdk.auth.confirmationHelp.impl.ConfirmationHelpViewModelInitializer;
import ru.evtatia.sdk.auth.confirmationHelp.presentation.ConfirmationHelpScreen;
import ru.evtatia.sdk.auth.qrAuth.navigation.NavArgsHelper;
import ru.evtatia.sdk.auth.router.AuthRoute;
import ru.evtatia.sdk.march.SelectAccountViewModel;

public final class ConfirmationHelpDestination implements Function4 {
    public final Config $config;
    public final AuthFlowRouter $router;

    public ConfirmationHelpDestination(Config config, AuthFlowRouter authFlowRouter) {
        this.$config = config;
        this.$router = authFlowRouter;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        androidx.compose.animation.AnimatedContentScope scope = (androidx.compose.animation.AnimatedContentScope) obj;
        androidx.navigation.NavBackStackEntry backStackEntry = (androidx.navigation.NavBackStackEntry) obj2;
        Composer composer = (Composer) obj3;
        // The int produced from the flags Number is used only for the trace call below.
        int changedFlags = NavArgsHelper.checkIntArgument((Number) obj4, scope, "$this$composable", backStackEntry, "backStackEntry");
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(769226240, changedFlags, -1, "ru.evtatia.sdk.auth.router.auth.AuthNavHost.<anonymous>.<anonymous>.<anonymous> (AuthNavHost.kt:395)");
        }
        composer.startReplaceGroup(1083320270);
        Object remembered = composer.rememberedValue();
        // The route is parsed only when nothing is remembered yet; later recompositions reuse the
        // stored ConfirmationHelp object.
        if (remembered == Composer.Companion.getEmpty()) {
            remembered = (AuthRoute.ConfirmationHelp) NavArgsHelper.toRoute(backStackEntry, Reflection.getOrCreateKotlinClass(AuthRoute.ConfirmationHelp.class));
            composer.updateRememberedValue(remembered);
        }
        AuthRoute.ConfirmationHelp confirmationHelp = (AuthRoute.ConfirmationHelp) remembered;
        composer.endReplaceGroup();
        composer.startReplaceGroup(1313786874);
        ViewModelStoreOwner owner = androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner.INSTANCE.getCurrent(composer, androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner.$stable);
        // A missing ViewModelStoreOwner ends composition with IllegalStateException.
        if (owner == null) {
            throw new IllegalStateException("CompositionLocal LocalViewModelStoreOwner not present");
        }
        ViewModelStore viewModelStore = owner.getViewModelStore();
        // A new initializer is built on every composition, but the provider uses it only when the
        // store holds nothing under the key, so later instances go unused.
        ConfirmationHelpViewModelInitializer factory = new ConfirmationHelpViewModelInitializer();
        ViewModel viewModel = new ViewModelProvider(viewModelStore, factory).get("ConfirmationHelp", SelectAccountViewModel.class);
        composer.endReplaceGroup();
        // The fixed flags value 48 is passed to the screen unchanged.
        ConfirmationHelpScreen.ConfirmationHelpContent((SelectAccountViewModel) viewModel, confirmationHelp, $config.getConfirmationHelpActionVisible(), $router, composer, 48);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return Unit.INSTANCE;
    }
}
