/*
 * Renders the QR-auth failure destination. When the navigation host invokes it for a back stack
 * entry, it decodes the entry's arguments into a QrAuthRoute.AuthFailure, takes a
 * SelectAccountViewModel from the nearest ViewModelStoreOwner, and passes both to
 * QrAuthFailureScreen. The decoded route is kept in the composition's remembered slot, so later
 * recompositions of the same entry reuse one object instead of decoding it again. The view model
 * is fetched under a fixed key, so the store returns the existing instance while the owner lives,
 * and the factory is consulted only the first time.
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
import kotlin.jvm.internal.Reflection;

import ru.evtatia.sdk.auth.qrAuth.di.QrAuthComponent;
import ru.evtatia.sdk.auth.qrAuth.failure.di.QrAuthFailureModule;
import ru.evtatia.sdk.auth.qrAuth.failure.impl.QrAuthFailureViewModelInitializer;
import ru.evtatia.sdk.auth.qrAuth.failure.presentation.QrAuthFailureScreen;
import ru.evtatia.sdk.march.SelectAccountViewModel;

public final class QrAuthFailureContent implements Function4 {

    public final QrAuthComponent component;

    public QrAuthFailureContent(QrAuthComponent component) {
        this.component = component;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        AnimatedContentScope composable = (AnimatedContentScope) obj;
        NavBackStackEntry backStackEntry = (NavBackStackEntry) obj2;
        Composer composer = (Composer) obj3;
        // The int returned here is the change-flag value handed to the trace call; invoke itself
        // returns Unit, so all visible output comes from what the screen composes.
        int changed = NavArgsHelper.checkIntArgument((Number) obj4, composable, "$this$composable", backStackEntry, "backStackEntry");
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1849620704, changed, -1, "ru.evtatia.sdk.auth.qrAuth.navigation.QrAuthNavHost.<anonymous>.<anonymous>.<anonymous> (QrAuthNavHost.kt:77)");
        }
        // The start and end replace-group calls must stay paired, because the group lets the
        // composer match the remembered slot to this call site across recompositions.
        composer.startReplaceGroup(447101753);
        // The route is decoded from the back stack entry once and remembered.
        Object remembered = composer.rememberedValue();
        if (remembered == Composer.Companion.getEmpty()) {
            remembered = (QrAuthRoute.AuthFailure) NavArgsHelper.toRoute(backStackEntry, Reflection.getOrCreateKotlinClass(QrAuthRoute.AuthFailure.class));
            composer.updateRememberedValue(remembered);
        }
        QrAuthRoute.AuthFailure authFailure = (QrAuthRoute.AuthFailure) remembered;
        composer.endReplaceGroup();
        QrAuthComponent component = this.component;
        composer.startReplaceGroup(1313786874);
        // Throws rather than falling back, since without an owner there is no store to keep the
        // view model across recompositions.
        ViewModelStoreOwner owner = LocalViewModelStoreOwner.INSTANCE.getCurrent(composer, LocalViewModelStoreOwner.$stable);
        if (owner == null) {
            throw new IllegalStateException("CompositionLocal LocalViewModelStoreOwner not present");
        }
        ViewModelStore viewModelStore = owner.getViewModelStore();
        QrAuthFailureModule failureModule = component.failureModule;
        QrAuthFailureViewModelInitializer factory = new QrAuthFailureViewModelInitializer();
        // ViewModelProvider.get returns the instance already stored under "QrAuthFailure" when
        // there is one, and only otherwise asks the factory to create it, so a new factory per
        // composition does not mean a new view model.
        ViewModel orCreate = new ViewModelProvider(viewModelStore, factory).get("QrAuthFailure", SelectAccountViewModel.class);
        composer.endReplaceGroup();
        QrAuthFailureScreen.show((SelectAccountViewModel) orCreate, authFailure, composer, 48);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return Unit.INSTANCE;
    }
}
