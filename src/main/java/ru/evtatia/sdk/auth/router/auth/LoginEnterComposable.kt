/*
 * Renders the login entry step of the auth flow from a LoginEnter back stack entry. It decodes the
 * route once and builds an interactor from the component's login and server time repositories. It
 * then fetches or creates the view model through LoginEnterViewModelFactory and passes everything
 * to LoginEnterScreen. The logout callback restarts the flow at AuthLoading with the back stack
 * cleared.
 */
package ru.evtatia.sdk.auth.router.auth

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.di.auth.AuthComponent
import ru.evtatia.sdk.auth.login.impl.LoginEnterAnalytics
import ru.evtatia.sdk.auth.login.impl.LoginEnterInteractor
import ru.evtatia.sdk.auth.login.impl.LoginEnterViewModelFactory
import ru.evtatia.sdk.auth.login.presentation.LoginEnterScreen
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.utils.AuthUtils
import ru.evtatia.sdk.march.SelectAccountViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute

internal class LoginEnterComposable(
    private val resultData: ResultData,
    private val config: Config,
    private val authUtils: AuthUtils,
    private val navigator: AuthFlowRouter,
    private val navController: NavHostController,
    private val authComponent: AuthComponent
) {

    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // remember with no keys decodes the typed route from the entry's arguments on first
        // composition only, so recompositions reuse the same object.
        val route = remember { backStackEntry.toRoute<AuthRoute.LoginEnter>() }
        // Throws IllegalStateException with this message when the composition provides no store
        // owner, since the view model needs one.
        val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
            "CompositionLocal LocalViewModelStoreOwner not present"
        }
        val loginRepository = authComponent.loginRepository
        val serverTimeRepository = authComponent.serverTimeRepository
        // A new interactor is built on every recomposition, but the factory only uses it when no
        // view model exists yet under the key; otherwise it is discarded.
        val interactor = LoginEnterInteractor(loginRepository, serverTimeRepository)
        val analyticsLogger = authComponent.analyticsLogger
        // The view model is kept in the owner's store under the screen key
        val viewModel = ViewModelProvider(
            viewModelStoreOwner.viewModelStore,
            LoginEnterViewModelFactory(interactor, analyticsLogger?.let { LoginEnterAnalytics(it) }),
        ).get(TAG, SelectAccountViewModel::class.java)

        LoginEnterScreen(
            viewModel = viewModel,
            data = route,
            resultData = resultData,
            config = config,
            authUtils = authUtils,
            navigator = navigator,
            logoutClicked = remember(navController) { { navigateToAuthLoading(navController) } },
        )
    }

    /**
     * Navigates back to AuthLoading to start over. The current entries are popped off the
     * back stack, so AuthLoading becomes its only entry.
     */
    private fun navigateToAuthLoading(navController: NavHostController) {
        navController.navigate(AuthRoute.AuthLoading()) {
            popUpTo(navController.graph.id) { inclusive = true }
            // launchSingleTop avoids placing a duplicate AuthLoading when one is already the top
            // entry.
            launchSingleTop = true
        }
    }

    companion object {
        private const val TAG = "LoginEnter"
    }
}
