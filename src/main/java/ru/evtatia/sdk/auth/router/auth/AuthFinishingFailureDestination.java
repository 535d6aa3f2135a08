/*
 * Composes the destination shown when finishing authentication fails. Each call receives the
 * animated scope, the back-stack entry, the composer and the change flags. It decodes the
 * AuthFinishingFailure route once and remembers it, and builds a view-model factory from whether
 * the route's process error is ErrorContactTechnicalSupport. It then fetches the view model from
 * the current ViewModelStoreOwner and hands it, with Config's support phone and email, the mapped
 * failure resource and the router, to AuthFinishingFailureContent. The three fields are set once
 * in the constructor and only read during composition.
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
import ru.evtatia.sdk.auth.api.model.ErrorContactTechnicalSupport;
import ru.evtatia.sdk.auth.api.model.ProcessError;
import ru.evtatia.sdk.auth.api.model.ProcessErrorExtensionsKt;
import ru.evtatia.sdk.auth.finishing.failure.impl.AuthFinishingFailureViewModelFactory;
import ru.evtatia.sdk.auth.finishing.failure.presentation.AuthFinishingFailureScreen;
import ru.evtatia.sdk.auth.qrAuth.navigation.NavArgsHelper;
import ru.evtatia.sdk.auth.router.AuthRoute;
import ru.evtatia.sdk.auth.utils.ResourceMapper;
import ru.evtatia.sdk.march.SelectAccountViewModel;

public final class AuthFinishingFailureDestination implements Function4 {
    public final Config $config;
    public final ResourceMapper $failureMapper;
    public final AuthFlowRouter $router;

    public AuthFinishingFailureDestination(Config config, ResourceMapper authUtils, AuthFlowRouter authFlowRouter) {
        this.$config = config;
        this.$failureMapper = authUtils;
        this.$router = authFlowRouter;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        androidx.compose.animation.AnimatedContentScope scope = (androidx.compose.animation.AnimatedContentScope) obj;
        androidx.navigation.NavBackStackEntry backStackEntry = (androidx.navigation.NavBackStackEntry) obj2;
        Composer composer = (Composer) obj3;
        // checkIntArgument receives the raw flags Number together with the scope and entry and
        // their parameter names; its int result is used here only for tracing.
        int changedFlags = NavArgsHelper.checkIntArgument((Number) obj4, scope, "$this$composable", backStackEntry, "backStackEntry");
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1921737183, changedFlags, -1, "ru.evtatia.sdk.auth.router.auth.AuthNavHost.<anonymous>.<anonymous>.<anonymous> (AuthNavHost.kt:380)");
        }
        composer.startReplaceGroup(1083292526);
        Object remembered = composer.rememberedValue();
        // The route is decoded from the back-stack entry only while the remembered slot is empty,
        // so recompositions reuse the same AuthFinishingFailure object instead of parsing the
        // arguments again.
        if (remembered == Composer.Companion.getEmpty()) {
            remembered = (AuthRoute.AuthFinishingFailure) NavArgsHelper.toRoute(backStackEntry, Reflection.getOrCreateKotlinClass(AuthRoute.AuthFinishingFailure.class));
            composer.updateRememberedValue(remembered);
        }
        AuthRoute.AuthFinishingFailure authFinishingFailure = (AuthRoute.AuthFinishingFailure) remembered;
        composer.endReplaceGroup();
        ProcessError processError = authFinishingFailure.getProcessError();
        // The factory gets true only when the error is an ErrorContactTechnicalSupport; any other
        // ProcessError, or null, gives false.
        AuthFinishingFailureViewModelFactory authFinishingFailureViewModelFactory = new AuthFinishingFailureViewModelFactory(processError instanceof ErrorContactTechnicalSupport);
        composer.startReplaceGroup(1313786874);
        ViewModelStoreOwner owner = androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner.INSTANCE.getCurrent(composer, androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner.$stable);
        // Without a ViewModelStoreOwner in the composition no view model can be obtained, so
        // composition stops with IllegalStateException.
        if (owner == null) {
            throw new IllegalStateException("CompositionLocal LocalViewModelStoreOwner not present");
        }
        ViewModelStore viewModelStore = owner.getViewModelStore();
        // Under the fixed key "AuthFinishingFailure" the store returns the instance it already
        // holds on later compositions, and the factory is used only when none is stored yet.
        ViewModel viewModel = new ViewModelProvider(viewModelStore, authFinishingFailureViewModelFactory)
                .get("AuthFinishingFailure", SelectAccountViewModel.class);
        composer.endReplaceGroup();
        // The failure text takes two steps: toFailure converts the process error, then the mapper
        // turns that into a resource; the screen gets 0 as its changed flags.
        AuthFinishingFailureScreen.AuthFinishingFailureContent((SelectAccountViewModel) viewModel, $config.getSupportPhone(), $config.getSupportEmail(), $failureMapper.map(ProcessErrorExtensionsKt.toFailure(processError)), $router, composer, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return Unit.INSTANCE;
    }
}
