/*
 * Shows the password-enter step of the account flow inside an animated navigation host. Each
 * composition decodes the PasswordEnter route and builds a factory whose interactor gets email,
 * password change and password recovery repositories plus server time. It also receives an API
 * origin derived from the component's config and the component's profiler. The view model comes
 * from the current ViewModelStoreOwner under a fixed key. The presentation composable gets it with
 * the route data, config, a force-login flag, utilities and navigator.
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
import ru.evtatia.sdk.auth.password.enter.impl.PasswordEnterAnalytics
import ru.evtatia.sdk.auth.password.enter.impl.PasswordEnterInteractorImpl
import ru.evtatia.sdk.auth.password.enter.impl.PasswordEnterViewModelFactory
import ru.evtatia.sdk.auth.password.enter.presentation.PasswordEnterScreen as PasswordEnterContent
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.toApiOrigin
import ru.evtatia.sdk.auth.utils.AuthUtils2
import ru.evtatia.sdk.march.SelectAccountViewModel

class PasswordEnterScreen(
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
        // remember parses AuthRoute.PasswordEnter from the entry once and reuses it on later
        // recompositions.
        val payload = remember { backStackEntry.toRoute<AuthRoute.PasswordEnter>() }
        // Throws IllegalStateException when the composition has no ViewModelStoreOwner.
        val viewModelStore = checkNotNull(LocalViewModelStoreOwner.current) {
            "CompositionLocal LocalViewModelStoreOwner not present"
        }.viewModelStore
        // The factory and interactor are rebuilt on each recomposition, yet ViewModelProvider
        // invokes the factory only if no view model exists under the key.
        val factory =
            PasswordEnterViewModelFactory(
                interactor =
                    PasswordEnterInteractorImpl(
                        emailChangeRepository = accountComponent.emailChangeRepository(),
                        passwordChangeRepository = accountComponent.passwordChangeRepository(),
                        passwordRecoveryRepository = accountComponent.passwordRecoveryRepository(),
                        serverTimeRepository = accountComponent.serverTimeRepository,
                        origin = toApiOrigin(accountComponent.lazyConfig.value.origin),
                        profiler = accountComponent.profiler,
                    ),
                analyticsMapper = accountComponent.analyticsLogger?.let { PasswordEnterAnalytics(it) }
            )
        // The view model lives in the current ViewModelStoreOwner under the screen's key
        val viewModel = ViewModelProvider(viewModelStore, factory).get("PasswordEnter", SelectAccountViewModel::class.java)
        PasswordEnterContent(
            viewModel = viewModel,
            data = payload,
            config = config,
            forceLogin = resultData.forceLogin ?: false,
            authUtils = actions,
            navigator = navigation,
        )
    }
}
