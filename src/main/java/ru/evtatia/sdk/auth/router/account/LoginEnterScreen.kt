/*
 * Shows the login-enter step of the account flow inside an animated navigation host. The invoke
 * extension runs in an AnimatedContentScope with a back stack entry. It decodes the route
 * arguments, builds a view model factory from the component's login and server-time repositories,
 * and gets the view model from the current ViewModelStoreOwner. It then hands the view model, the
 * route data and the values given at construction to the presentation composable.
 */
package ru.evtatia.sdk.auth.router.account

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.di.account.AccountComponent
import ru.evtatia.sdk.auth.login.impl.LoginEnterAnalytics
import ru.evtatia.sdk.auth.login.impl.LoginEnterInteractor
import ru.evtatia.sdk.auth.login.impl.LoginEnterViewModelFactory
import ru.evtatia.sdk.auth.login.presentation.LoginEnterScreen as LoginEnterContent
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.utils.AuthUtils2
import ru.evtatia.sdk.march.SelectAccountViewModel

class LoginEnterScreen(
    private val config: Config,
    private val resultData: ResultData,
    component: AccountComponent,
    navigator: AccountNavigator,
    resourceMapper: AuthUtils2,
) {
    private val accountComponent = component
    private val navigation = navigator
    private val actions = resourceMapper

    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // remember keeps the decoded AuthRoute.LoginEnter across recompositions, so the entry's
        // arguments are parsed once while it stays in the composition.
        val payload = remember { backStackEntry.toRoute<AuthRoute.LoginEnter>() }
        // Throws IllegalStateException with this message when the composition provides no
        // ViewModelStoreOwner.
        val viewModelStore = checkNotNull(LocalViewModelStoreOwner.current) {
            "CompositionLocal LocalViewModelStoreOwner not present"
        }.viewModelStore
        // A new factory is built on every recomposition, but ViewModelProvider calls it only when
        // nothing is stored under the key yet. When analyticsLogger is null, analyticsMapper is
        // null.
        val factory =
            LoginEnterViewModelFactory(
                interactor =
                    LoginEnterInteractor(
                        loginRepository = accountComponent.loginRepository,
                        serverTimeRepository = accountComponent.serverTimeRepository,
                    ),
                analyticsMapper = accountComponent.analyticsLogger?.let { LoginEnterAnalytics(it) }
            )
        // The view model lives in the current ViewModelStoreOwner under the screen's key
        val viewModel = ViewModelProvider(viewModelStore, factory).get("LoginEnter", SelectAccountViewModel::class.java)
        LoginEnterContent(
            viewModel = viewModel,
            data = payload,
            resultData = resultData,
            config = config,
            authUtils = actions,
            navigator = navigation,
            logoutClicked = {}
        )
    }
}
