/*
 * Composes the OAuth failure destination. It reads no route, so the back-stack entry only takes
 * part in the flags check. It gets a view model stored under "OauthFailure" from the current
 * ViewModelStoreOwner, with a new OauthFailureViewModelInitializer as its factory, and passes that
 * view model and the router to OauthFailureContent.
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

import ru.evtatia.sdk.auth.oauth.failure.impl.OauthFailureViewModelInitializer;
import ru.evtatia.sdk.auth.oauth.failure.presentation.OauthFailureScreen;
import ru.evtatia.sdk.auth.qrAuth.navigation.NavArgsHelper;
import ru.evtatia.sdk.march.SelectAccountViewModel;

public final class OauthFailureDestination implements Function4 {
    public final AuthFlowRouter $router;

    public OauthFailureDestination(AuthFlowRouter authFlowRouter) {
        this.$router = authFlowRouter;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        androidx.compose.animation.AnimatedContentScope scope = (androidx.compose.animation.AnimatedContentScope) obj;
        androidx.navigation.NavBackStackEntry backStackEntry = (androidx.navigation.NavBackStackEntry) obj2;
        Composer composer = (Composer) obj3;
        int changedFlags = NavArgsHelper.checkIntArgument((Number) obj4, scope, "$this$composable", backStackEntry, "it");
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(252181917, changedFlags, -1, "ru.evtatia.sdk.auth.router.auth.AuthNavHost.<anonymous>.<anonymous>.<anonymous> (AuthNavHost.kt:429)");
        }
        composer.startReplaceGroup(1313786874);
        ViewModelStoreOwner owner = androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner.INSTANCE.getCurrent(composer, androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner.$stable);
        // If the composition provides no ViewModelStoreOwner, an IllegalStateException is thrown
        // before any view model is requested.
        if (owner == null) {
            throw new IllegalStateException("CompositionLocal LocalViewModelStoreOwner not present");
        }
        ViewModelStore viewModelStore = owner.getViewModelStore();
        OauthFailureViewModelInitializer factory = new OauthFailureViewModelInitializer();
        // The key "OauthFailure" lets recompositions get back the stored view model; the
        // initializer built just above is consulted only when none exists.
        ViewModel viewModel = new ViewModelProvider(viewModelStore, factory).get("OauthFailure", SelectAccountViewModel.class);
        composer.endReplaceGroup();
        // The screen receives 0 as its changed flags.
        OauthFailureScreen.OauthFailureContent((SelectAccountViewModel) viewModel, $router, composer, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return Unit.INSTANCE;
    }
}
