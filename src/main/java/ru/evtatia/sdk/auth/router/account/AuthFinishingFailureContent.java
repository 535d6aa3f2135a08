package ru.evtatia.sdk.auth.router.account;

import navigation.BackStackEntryArgs;
import navigation.NavBackStackEntry;
import viewmodel.CompositionLocals;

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
import ru.evtatia.sdk.auth.api.model.ErrorContactTechnicalSupport;
import ru.evtatia.sdk.auth.api.model.ProcessError;
import ru.evtatia.sdk.auth.api.model.ProcessErrorExtensionsKt;
import ru.evtatia.sdk.auth.finishing.failure.impl.AuthFinishingFailureViewModelInitializer;
import ru.evtatia.sdk.auth.finishing.failure.presentation.AuthFinishingFailureScreen;
import ru.evtatia.sdk.auth.qrAuth.navigation.NavArgsHelper;
import ru.evtatia.sdk.auth.router.AuthRoute.AuthFinishingFailure;
import ru.evtatia.sdk.auth.utils.AuthUtils2;
import ru.evtatia.sdk.march.SelectAccountViewModel;

/**
 * Compose content for the failure shown when finishing auth. It combines the route's process error
 * with support contacts from config.
 */
public final class AuthFinishingFailureContent implements Function4 {

    public final Config config;
    public final AuthUtils2 authUtils;
    public final AccountNavigator navigator;

    public AuthFinishingFailureContent(Config config, AuthUtils2 authUtils, AccountNavigator navigator) {
        this.config = config;
        this.authUtils = authUtils;
        this.navigator = navigator;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        AnimatedContentScope composable = (AnimatedContentScope) obj;
        NavBackStackEntry backStackEntry = (NavBackStackEntry) obj2;
        Composer composer = (Composer) obj3;
        int changed = NavArgsHelper.checkIntArgument((Number) obj4, composable, "$this$composable", backStackEntry, "backStackEntry");
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1179895629, changed, -1, "ru.evtatia.sdk.auth.router.account.AccountNavHost.<anonymous>.<anonymous>.<anonymous> (AccountNavHost.kt:394)");
        }
        composer.q(2015345872);
        // The route is decoded from the back stack entry once and remembered.
        Object remembered = composer.rememberedValue();
        // Decoded only on the first composition at this slot. The same route object then stays in
        // use for the slot's lifetime.
        if (remembered == Composer.Companion.getEmpty()) {
            remembered = (AuthFinishingFailure) BackStackEntryArgs.toRoute(backStackEntry, Reflection.getOrCreateKotlinClass(AuthFinishingFailure.class));
            composer.updateRememberedValue(remembered);
        }
        composer.n();
        ProcessError processError = ((AuthFinishingFailure) remembered).getProcessError();
        // A new factory is built on each composition, but ViewModelProvider consults it only when
        // nothing is stored under "AuthFinishingFailure". So the technical-support flag is fixed
        // by the error seen when the view model is first created.
        AuthFinishingFailureViewModelInitializer factory = new AuthFinishingFailureViewModelInitializer(processError instanceof ErrorContactTechnicalSupport);
        composer.q(1313786874);
        ViewModelStoreOwner owner = CompositionLocals.INSTANCE.current(composer, CompositionLocals.STABLE);
        if (owner == null) {
            throw new IllegalStateException("CompositionLocal LocalViewModelStoreOwner not present");
        }
        ViewModelProvider provider = new ViewModelProvider(owner.getViewModelStore(), factory, null, 4, null);
        ViewModel orCreate = provider.get("AuthFinishingFailure", SelectAccountViewModel.class);
        composer.n();
        // The description is rebuilt on every composition from the remembered error, through
        // toFailure and then describe. Support phone and email are also read from config each
        // time.
        AuthFinishingFailureScreen.show((SelectAccountViewModel) orCreate, this.config.getSupportPhone(), this.config.getSupportEmail(), this.authUtils.describe(ProcessErrorExtensionsKt.toFailure(processError)), this.navigator, composer, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return Unit.INSTANCE;
    }
}
