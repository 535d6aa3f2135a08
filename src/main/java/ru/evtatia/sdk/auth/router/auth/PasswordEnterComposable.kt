/*
 * Renders the password entry step for a PasswordEnter back stack entry. It decodes the route once
 * and builds PasswordEnterInteractorImpl from the login, password recovery and server time
 * repositories, the configured origin and the profiler. It then obtains the view model through
 * PasswordEnterViewModelFactory and hands it, with the route and flow settings, to
 * PasswordEnterScreen. No navigation callback is built here, only the navigator is passed on.
 */
package ru.evtatia.sdk.auth.router.auth

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.di.auth.AuthComponent
import ru.evtatia.sdk.auth.password.enter.impl.PasswordEnterAnalytics
import ru.evtatia.sdk.auth.password.enter.impl.PasswordEnterInteractorImpl
import ru.evtatia.sdk.auth.password.enter.impl.PasswordEnterViewModelFactory
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.toApiOrigin
import ru.evtatia.sdk.auth.utils.AuthUtils
import ru.evtatia.sdk.auth.password.enter.presentation.PasswordEnterScreen
import ru.evtatia.sdk.march.SelectAccountViewModel
import androidx.compose.animation.AnimatedContentScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute

internal class PasswordEnterComposable(
    private val config: Config,
    private val resultData: ResultData,
    private val authUtils: AuthUtils,
    private val navigator: AuthFlowRouter,
    private val authComponent: AuthComponent
) {

    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Decoded only on first composition, so later recompositions reuse the remembered route.
        val route = remember { backStackEntry.toRoute<AuthRoute.PasswordEnter>() }
        // Throws IllegalStateException with this message if no store owner is present in the
        // composition.
        val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
            "CompositionLocal LocalViewModelStoreOwner not present"
        }
        val loginRepository = authComponent.loginRepository
        val passwordRecoveryRepository = authComponent.passwordRecoveryRepository
        val serverTimeRepository = authComponent.serverTimeRepository
        val profiler = authComponent.profiler
        val lazyConfig = authComponent.lazyConfig
        // The origin is read from lazyConfig and converted by toApiOrigin on each run, but like
        // the repositories it only takes effect when the factory creates a new view model.
        val interactor = PasswordEnterInteractorImpl(
            loginRepository,
            passwordRecoveryRepository,
            serverTimeRepository,
            toApiOrigin(lazyConfig.value.origin),
            profiler,
        )
        // When the component has no analytics logger, the factory receives null instead of a
        // PasswordEnterAnalytics.
        val analyticsLogger = authComponent.analyticsLogger
        // The view model is kept in the owner's store under the screen key
        val viewModel = ViewModelProvider(
            viewModelStoreOwner.viewModelStore,
            PasswordEnterViewModelFactory(interactor, analyticsLogger?.let { PasswordEnterAnalytics(it) }),
        ).get(TAG, SelectAccountViewModel::class.java)

        PasswordEnterScreen(
            viewModel = viewModel,
            data = route,
            config = config,
            forceLogin = resultData.forceLogin ?: false,
            authUtils = authUtils,
            navigator = navigator,
        )
    }

    companion object {
        private const val TAG = "PasswordEnter"
    }
}
