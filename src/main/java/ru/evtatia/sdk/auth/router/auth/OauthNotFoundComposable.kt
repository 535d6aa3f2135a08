/*
 * Shows the OauthNotFound step of the auth flow. The interactor receives the component's
 * repositories, profiler and result data plus a process derived from the config's origin, and the
 * factory receives the config's processType. The resulting view model goes to OauthNotFoundScreen
 * with the decoded route arguments, the remote config, shared utilities and router.
 */
package ru.evtatia.sdk.auth.router.auth

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import ru.evtatia.sdk.auth.RemoteConfig
import ru.evtatia.sdk.auth.api.di.auth.AuthComponent
import ru.evtatia.sdk.auth.oauth.notFound.impl.OauthNotFoundInteractorImpl
import ru.evtatia.sdk.auth.oauth.notFound.impl.OauthNotFoundViewModelFactory
import ru.evtatia.sdk.auth.oauth.notFound.presentation.OauthNotFoundScreen
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.toProcess
import ru.evtatia.sdk.auth.utils.AuthUtils2
import ru.evtatia.sdk.march.SelectAccountViewModel

/**
 * remoteConfig may be null and is handed to the screen as is, with no check in this class.
 */
internal class OauthNotFoundComposable(
    private val remoteConfig: RemoteConfig?,
    private val sharedUtils: AuthUtils2,
    private val router: AuthFlowRouter,
    private val authDependencies: AuthComponent
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Decoded once from the back stack entry and reused on recomposition.
        val arguments = remember { backStackEntry.toRoute<AuthRoute.OauthNotFound>() }
        // Throws IllegalStateException with this message when no ViewModelStoreOwner is provided.
        // Origin and processType are read from lazyConfig.value each time this runs. The factory
        // that uses them only matters when the store has no view model under "OauthNotFound" yet.
        val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
            "CompositionLocal LocalViewModelStoreOwner not present"
        }
        // The view model is kept in the current store under a fixed key
        val viewModel = ViewModelProvider(
            viewModelStoreOwner.viewModelStore,
            OauthNotFoundViewModelFactory(
                interactor = OauthNotFoundInteractorImpl(
                    enrollmentRepository = authDependencies.enrollmentRepository,
                    registrationV2Repository = authDependencies.registrationV2Repository,
                    loginRepository = authDependencies.loginRepository,
                    serverTimeRepository = authDependencies.serverTimeRepository,
                    profiler = authDependencies.profiler,
                    resultData = authDependencies.resultData,
                    process = authDependencies.lazyConfig.value.origin.toProcess()
                ),
                processType = authDependencies.lazyConfig.value.processType
            )
        ).get("OauthNotFound", SelectAccountViewModel::class.java)
        // The screen gets the remote config rather than the full Config that the sibling steps
        // pass.
        OauthNotFoundScreen(
            viewModel = viewModel,
            arguments = arguments,
            remoteConfig = remoteConfig,
            sharedUtils = sharedUtils,
            router = router
        )
    }
}
