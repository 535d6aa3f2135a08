/*
 * Renders the failure screen that follows the finishing step of authentication. It decodes an
 * AuthFinishingFailure route from the back stack entry and takes its ProcessError. It then builds
 * the screen from a SelectAccountViewModel, the support phone and email from Config, a mapped
 * resource for the error, and the AccountNavigator. The route is remembered in the composition, so
 * repeated recompositions of one entry decode it once. The error also decides how the view model
 * factory is configured, but the store hands back any instance already stored under
 * "AuthFinishingFailure", so that choice matters only at first creation.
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
import ru.evtatia.sdk.auth.api.model.ErrorContactTechnicalSupport;
import ru.evtatia.sdk.auth.api.model.ProcessError;
import ru.evtatia.sdk.auth.api.model.ProcessErrorExtensionsKt;
import ru.evtatia.sdk.auth.finishing.failure.impl.AuthFinishingFailureViewModelFactory;
import ru.evtatia.sdk.auth.finishing.failure.presentation.AuthFinishingFailureScreen;
import ru.evtatia.sdk.auth.qrAuth.navigation.NavArgsHelper;
import ru.evtatia.sdk.auth.router.AuthRoute.AuthFinishingFailure;
import ru.evtatia.sdk.auth.utils.ResourceMapper;
import ru.evtatia.sdk.march.SelectAccountViewModel;

public final class AuthFinishingFailureContent implements Function4 {

    public final Config config;
    public final ResourceMapper authUtils;
    /**
     * Passed to the screen as is; this class calls nothing on it.
     */
    public final AccountNavigator navigator;

    public AuthFinishingFailureContent(Config config, ResourceMapper authUtils, AccountNavigator navigator) {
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
        composer.startReplaceGroup(2015345872);
        // The route is decoded from the back stack entry once and remembered.
        Object remembered = composer.rememberedValue();
        if (remembered == Composer.Companion.getEmpty()) {
            remembered = (AuthFinishingFailure) NavArgsHelper.toRoute(backStackEntry, Reflection.getOrCreateKotlinClass(AuthFinishingFailure.class));
            composer.updateRememberedValue(remembered);
        }
        composer.endReplaceGroup();
        ProcessError processError = ((AuthFinishingFailure) remembered).getProcessError();
        // The factory flag is true only when the error is an ErrorContactTechnicalSupport; any
        // other ProcessError subtype gives false.
        AuthFinishingFailureViewModelFactory factory = new AuthFinishingFailureViewModelFactory(processError instanceof ErrorContactTechnicalSupport);
        composer.startReplaceGroup(1313786874);
        ViewModelStoreOwner owner = LocalViewModelStoreOwner.INSTANCE.getCurrent(composer, LocalViewModelStoreOwner.$stable);
        if (owner == null) {
            throw new IllegalStateException("CompositionLocal LocalViewModelStoreOwner not present");
        }
        // get on this provider returns an existing view model stored under the key, so the factory
        // and its flag are consulted only when none is stored yet.
        ViewModelProvider provider = new ViewModelProvider(owner.getViewModelStore(), factory);
        ViewModel orCreate = provider.get("AuthFinishingFailure", SelectAccountViewModel.class);
        composer.endReplaceGroup();
        // The error is first converted with toFailure and then mapped by ResourceMapper; unlike
        // the remembered route, both steps run again on every recomposition.
        AuthFinishingFailureScreen.AuthFinishingFailureContent((SelectAccountViewModel) orCreate, this.config.getSupportPhone(), this.config.getSupportEmail(), this.authUtils.map(ProcessErrorExtensionsKt.toFailure(processError)), this.navigator, composer, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return Unit.INSTANCE;
    }
}
