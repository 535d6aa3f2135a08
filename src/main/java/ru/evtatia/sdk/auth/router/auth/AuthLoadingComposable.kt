/*
 * Shows the loading step of the auth flow by pairing the entry's AuthRoute.AuthLoading arguments
 * with a view model kept in the nearest ViewModelStoreOwner. The view model is made by
 * AuthLoadingViewModelFactory around an interactor wired to the component's enrollment,
 * registration, login and server time repositories, profiler, context and result data.
 * AuthLoadingScreen then receives the view model plus the config, result data, shared utilities
 * and router held by this class.
 */
package ru.evtatia.sdk.auth.router.auth

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.di.auth.AuthComponent
import ru.evtatia.sdk.auth.loading.impl.AuthLoadingInteractorImpl
import ru.evtatia.sdk.auth.loading.impl.AuthLoadingViewModelFactory
import ru.evtatia.sdk.auth.loading.presentation.AuthLoadingScreen
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.utils.AuthUtils2
import ru.evtatia.sdk.march.SelectAccountViewModel

/**
 * The config and resultData passed in here reach only the screen; the interactor and factory read
 * their own values from authDependencies.
 */
internal class AuthLoadingComposable(
    private val config: Config,
    private val resultData: ResultData,
    private val sharedUtils: AuthUtils2,
    private val router: AuthFlowRouter,
    private val authDependencies: AuthComponent,
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Decoded once for this composition and kept across recompositions.
        val arguments = remember { backStackEntry.toRoute<AuthRoute.AuthLoading>() }
        // Throws IllegalStateException with this message when no ViewModelStoreOwner is provided.
        val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
            "CompositionLocal LocalViewModelStoreOwner not present"
        }
        // Stored under the key "AuthLoading", so a later call on the same store returns the
        // existing instance and ignores the freshly built factory. lazyConfig.value is still read
        // on every recomposition.
        val viewModel = ViewModelProvider(
            viewModelStoreOwner.viewModelStore,
            AuthLoadingViewModelFactory(
                interactor = AuthLoadingInteractorImpl(
                    enrollmentRepository = authDependencies.enrollmentRepository,
                    registrationV2Repository = authDependencies.registrationV2Repository,
                    loginRepository = authDependencies.loginRepository,
                    serverTimeRepository = authDependencies.serverTimeRepository,
                    profiler = authDependencies.profiler,
                    config = authDependencies.lazyConfig.value,
                    context = authDependencies.context,
                    resultData = authDependencies.resultData
                ),
                config = authDependencies.lazyConfig.value
            )
        ).get("AuthLoading", SelectAccountViewModel::class.java)
        AuthLoadingScreen(
            viewModel = viewModel,
            arguments = arguments,
            config = config,
            resultData = resultData,
            sharedUtils = sharedUtils,
            router = router
        )
    }
}
