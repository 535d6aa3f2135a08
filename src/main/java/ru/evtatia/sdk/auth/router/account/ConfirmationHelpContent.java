/*
 * Renders the confirmation-help destination. It decodes a ConfirmationHelp route from the back
 * stack entry and keeps it remembered in the composition. It gets a SelectAccountViewModel stored
 * under the key "ConfirmationHelp" from the nearest ViewModelStoreOwner. It passes the view model,
 * the route, the configured visibility of the help action and the AccountNavigator to
 * ConfirmationHelpScreen. The remembered route and the stored view model survive recompositions,
 * while the Config flag is read again each time.
 */
package ru.evtatia.sdk.auth.router.account;


import androidx.navigation.NavBackStackEntry;
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner;

import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Reflection;

import ru.evtatia.sdk.auth.Config;
import ru.evtatia.sdk.auth.confirmationHelp.impl.ConfirmationHelpViewModelInitializer;
import ru.evtatia.sdk.auth.confirmationHelp.presentation.ConfirmationHelpScreen;
import ru.evtatia.sdk.auth.qrAuth.navigation.NavArgsHelper;
import ru.evtatia.sdk.auth.router.AuthRoute.ConfirmationHelp;
import ru.evtatia.sdk.march.SelectAccountViewModel;

public final class ConfirmationHelpContent implements Function4 {

    public final Config config;
    public final AccountNavigator navigator;

    public ConfirmationHelpContent(Config config, AccountNavigator navigator) {
        this.config = config;
        this.navigator = navigator;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        AnimatedContentScope composable = (AnimatedContentScope) obj;
        NavBackStackEntry backStackEntry = (NavBackStackEntry) obj2;
        Composer composer = (Composer) obj3;
        int changed = NavArgsHelper.checkIntArgument((Number) obj4, composable, "$this$composable", backStackEntry, "backStackEntry");
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1317621204, changed, -1, "ru.evtatia.sdk.auth.router.account.AccountNavHost.<anonymous>.<anonymous>.<anonymous> (AccountNavHost.kt:409)");
        }
        // The remembered slot sits inside this group, so keeping the group boundaries unchanged
        // lets recompositions read back the same decoded route.
        composer.startReplaceGroup(2015373616);
        // The route is decoded from the back stack entry once and remembered.
        Object remembered = composer.rememberedValue();
        // Composer.Companion.getEmpty() marks a slot that holds nothing yet, which is the case
        // only on the first composition of this entry.
        if (remembered == Composer.Companion.getEmpty()) {
            remembered = (ConfirmationHelp) NavArgsHelper.toRoute(backStackEntry, Reflection.getOrCreateKotlinClass(ConfirmationHelp.class));
            composer.updateRememberedValue(remembered);
        }
        composer.endReplaceGroup();
        composer.startReplaceGroup(1313786874);
        ViewModelStoreOwner owner = LocalViewModelStoreOwner.INSTANCE.getCurrent(composer, LocalViewModelStoreOwner.$stable);
        if (owner == null) {
            throw new IllegalStateException("CompositionLocal LocalViewModelStoreOwner not present");
        }
        // A fresh initializer is built each time, but the provider uses it only if no view model
        // is stored under the key.
        ViewModelProvider provider = new ViewModelProvider(owner.getViewModelStore(), new ConfirmationHelpViewModelInitializer());
        ViewModel orCreate = provider.get("ConfirmationHelp", SelectAccountViewModel.class);
        composer.endReplaceGroup();
        // The route is passed exactly as decoded, and the visibility flag comes from Config at
        // call time.
        ConfirmationHelpScreen.ConfirmationHelpContent((SelectAccountViewModel) orCreate, (ConfirmationHelp) remembered, this.config.getConfirmationHelpActionVisible(), this.navigator, composer, 48);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return Unit.INSTANCE;
    }
}
