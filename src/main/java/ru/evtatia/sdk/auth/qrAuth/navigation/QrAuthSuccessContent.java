/*
 * Renders the QR-auth success destination. On each invocation by the navigation host, it looks up
 * a SelectAccountViewModel in the current ViewModelStoreOwner under the key "QrAuthSuccess". It
 * then shows QrAuthSuccessScreen with that view model and the QR-auth settings taken from the held
 * Config. Unlike the failure destination, it reads no arguments from the back stack entry. The
 * store keeps the view model across recompositions, so the factory created on each call is used
 * only when nothing is stored under the key yet.
 */
package ru.evtatia.sdk.auth.qrAuth.navigation;

import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner;
import androidx.navigation.NavBackStackEntry;

import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

import ru.evtatia.sdk.auth.Config;
import ru.evtatia.sdk.auth.qrAuth.di.QrAuthComponent;
import ru.evtatia.sdk.auth.qrAuth.success.di.QrAuthSuccessModule;
import ru.evtatia.sdk.auth.qrAuth.success.impl.QrAuthSuccessViewModelInitializer;
import ru.evtatia.sdk.auth.qrAuth.success.presentation.QrAuthSuccessScreen;
import ru.evtatia.sdk.march.SelectAccountViewModel;

public final class QrAuthSuccessContent implements Function4 {

    /**
     * Read on every invocation, so the screen always receives the QR-auth settings of this Config
     * instance.
     */
    public final Config config;
    public final QrAuthComponent component;

    public QrAuthSuccessContent(Config config, QrAuthComponent component) {
        this.config = config;
        this.component = component;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        AnimatedContentScope composable = (AnimatedContentScope) obj;
        NavBackStackEntry it = (NavBackStackEntry) obj2;
        Composer composer = (Composer) obj3;
        int changed = NavArgsHelper.checkIntArgument((Number) obj4, composable, "$this$composable", it, "it");
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-191054401, changed, -1, "ru.evtatia.sdk.auth.qrAuth.navigation.QrAuthNavHost.<anonymous>.<anonymous>.<anonymous> (QrAuthNavHost.kt:87)");
        }
        QrAuthComponent component = this.component;
        // The group must end before the screen is shown; the begin and end calls have to balance
        // or the composer's slot table goes out of step.
        composer.startReplaceGroup(1313786874);
        ViewModelStoreOwner owner = LocalViewModelStoreOwner.INSTANCE.getCurrent(composer, LocalViewModelStoreOwner.$stable);
        // Fails loudly when composed outside any ViewModelStoreOwner, because then there is no
        // store to host the view model.
        if (owner == null) {
            throw new IllegalStateException("CompositionLocal LocalViewModelStoreOwner not present");
        }
        ViewModelStore viewModelStore = owner.getViewModelStore();
        QrAuthSuccessModule successModule = component.successModule;
        QrAuthSuccessViewModelInitializer factory = new QrAuthSuccessViewModelInitializer();
        ViewModel orCreate = new ViewModelProvider(viewModelStore, factory).get("QrAuthSuccess", SelectAccountViewModel.class);
        composer.endReplaceGroup();
        // getQrAuthConfig is called on each invocation, so a recomposition passes whatever the
        // Config returns at that moment.
        QrAuthSuccessScreen.show((SelectAccountViewModel) orCreate, this.config.getQrAuthConfig(), composer, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return Unit.INSTANCE;
    }
}
