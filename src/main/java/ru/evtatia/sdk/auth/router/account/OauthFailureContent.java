/*
 * Renders the OAuth failure destination. It reads no arguments from the back stack entry and gets
 * a SelectAccountViewModel stored under the key "OauthFailure" from the nearest
 * ViewModelStoreOwner. It passes that view model with the AccountNavigator to OauthFailureScreen.
 * Because the store keeps the view model, recompositions reuse the same instance for as long as
 * the owner holds it.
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

import ru.evtatia.sdk.auth.oauth.failure.impl.OauthFailureViewModelInitializer;
import ru.evtatia.sdk.auth.oauth.failure.presentation.OauthFailureScreen;
import ru.evtatia.sdk.auth.qrAuth.navigation.NavArgsHelper;
import ru.evtatia.sdk.march.SelectAccountViewModel;

public final class OauthFailureContent implements Function4 {

    /**
     * Passed straight to the screen; it is the only state this class holds.
     */
    public final AccountNavigator navigator;

    public OauthFailureContent(AccountNavigator navigator) {
        this.navigator = navigator;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        AnimatedContentScope composable = (AnimatedContentScope) obj;
        NavBackStackEntry it = (NavBackStackEntry) obj2;
        Composer composer = (Composer) obj3;
        // The int result is the change-flag value used by the trace call below.
        int changed = NavArgsHelper.checkIntArgument((Number) obj4, composable, "$this$composable", it, "it");
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(479829259, changed, -1, "ru.evtatia.sdk.auth.router.account.AccountNavHost.<anonymous>.<anonymous>.<anonymous> (AccountNavHost.kt:421)");
        }
        composer.startReplaceGroup(1313786874);
        ViewModelStoreOwner owner = LocalViewModelStoreOwner.INSTANCE.getCurrent(composer, LocalViewModelStoreOwner.$stable);
        // Without an owner there is no ViewModelStore, so composing this outside one throws
        // IllegalStateException.
        if (owner == null) {
            throw new IllegalStateException("CompositionLocal LocalViewModelStoreOwner not present");
        }
        ViewModelProvider provider = new ViewModelProvider(owner.getViewModelStore(), new OauthFailureViewModelInitializer());
        // Returns the instance already stored under "OauthFailure" if there is one; otherwise it
        // creates one with the initializer and stores it.
        ViewModel orCreate = provider.get("OauthFailure", SelectAccountViewModel.class);
        composer.endReplaceGroup();
        OauthFailureScreen.OauthFailureContent((SelectAccountViewModel) orCreate, this.navigator, composer, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return Unit.INSTANCE;
    }
}
