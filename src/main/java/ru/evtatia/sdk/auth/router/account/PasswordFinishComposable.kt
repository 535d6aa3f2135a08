/*
 * Renders the PasswordFinish destination. It decodes the route and builds a
 * PasswordFinishViewModelFactory from optional analytics and the component's business logic events
 * subscriber. It then fetches the view model from the current store under a fixed key and passes
 * it, the route, the config and the navigator to PasswordFinishScreen.
 */
package ru.evtatia.sdk.auth.router.account

import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.toRoute
import androidx.navigation.NavBackStackEntry
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.api.di.account.AccountComponent
import ru.evtatia.sdk.auth.password.finish.impl.PasswordFinishAnalyticsImpl
import ru.evtatia.sdk.auth.password.finish.impl.PasswordFinishViewModelFactory
import ru.evtatia.sdk.auth.password.finish.presentation.PasswordFinishScreen
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.march.SelectAccountViewModel

class PasswordFinishComposable(
    private val config: Config,
    private val navigator: AccountNavigator,
    component: AccountComponent
) {
    private val accountComponent = component

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Decoded from the entry's arguments once and reused on recompositions.
        val route = remember {
            backStackEntry.toRoute<AuthRoute.PasswordFinish>()
        }
        // Throws IllegalStateException with this message when no ViewModelStoreOwner is provided.
        val viewModelStore = checkNotNull(LocalViewModelStoreOwner.current) {
            "CompositionLocal LocalViewModelStoreOwner not present"
        }.viewModelStore

        val businessLogicEventsSubscriber = accountComponent.businessLogicEventsSubscriber
        val analyticsLogger = accountComponent.analyticsLogger
        // Without an analytics logger, null is passed and the factory gets no analytics.
        val analytics = if (analyticsLogger != null) PasswordFinishAnalyticsImpl(analyticsLogger) else null
        val viewModelFactory =
            PasswordFinishViewModelFactory(analytics, businessLogicEventsSubscriber)

        // The factory runs only if no view model is stored under "PasswordFinish" yet; otherwise
        // the stored instance is returned.
        val viewModel: SelectAccountViewModel = ViewModelProvider(
            viewModelStore,
            viewModelFactory
        )["PasswordFinish", SelectAccountViewModel::class.java]

        PasswordFinishScreen(
            viewModel,
            route,
            config,
            navigator
        )
    }
}
