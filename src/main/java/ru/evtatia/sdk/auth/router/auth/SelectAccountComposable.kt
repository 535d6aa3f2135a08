/*
 * Renders the account selection step for a SelectAccount back stack entry. It decodes the route
 * once and builds SelectAccountInteractorImpl from the enrollment, login, password recovery and
 * server time repositories. It gets the view model through SelectAccountViewModelFactory and
 * passes the route as content to SelectAccountScreen, along with the config, utilities and
 * navigator.
 */
package ru.evtatia.sdk.auth.router.auth

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.api.di.auth.AuthComponent
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.select.impl.SelectAccountAnalytics
import ru.evtatia.sdk.auth.select.impl.SelectAccountInteractorImpl
import ru.evtatia.sdk.auth.select.impl.SelectAccountViewModelFactory
import ru.evtatia.sdk.auth.select.presentation.SelectAccountScreen
import ru.evtatia.sdk.auth.utils.AuthUtils
import ru.evtatia.sdk.march.SelectAccountViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute

internal class SelectAccountComposable(
    private val config: Config,
    private val authUtils: AuthUtils,
    private val navigator: AuthFlowRouter,
    private val authComponent: AuthComponent
) {

    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Parsed from the entry's arguments on first composition only and reused afterwards.
        val route = remember { backStackEntry.toRoute<AuthRoute.SelectAccount>() }
        // Throws IllegalStateException with this message if the composition supplies no store
        // owner.
        val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
            "CompositionLocal LocalViewModelStoreOwner not present"
        }
        val serverTimeRepository = authComponent.serverTimeRepository
        val loginRepository = authComponent.loginRepository
        val passwordRecoveryRepository = authComponent.passwordRecoveryRepository
        val enrollmentRepository = authComponent.enrollmentRepository
        // Built on each recomposition, but only used if no view model is stored under the key yet.
        val interactor = SelectAccountInteractorImpl(
            enrollmentRepository,
            loginRepository,
            passwordRecoveryRepository,
            serverTimeRepository,
        )
        // With no logger, the factory gets null analytics.
        val analyticsLogger = authComponent.analyticsLogger
        // The view model is kept in the owner's store under the screen key
        val viewModel = ViewModelProvider(
            viewModelStoreOwner.viewModelStore,
            SelectAccountViewModelFactory(interactor, analyticsLogger?.let { SelectAccountAnalytics(it) }),
        ).get(TAG, SelectAccountViewModel::class.java)

        // The screen gets no result data and no navigation callback of its own.
        SelectAccountScreen(
            viewModel = viewModel,
            content = route,
            config = config,
            authUtils = authUtils,
            navigator = navigator,
        )
    }

    companion object {
        private const val TAG = "SelectAccount"
    }
}
