/*
 * Shows the password-finish step of the auth flow. It decodes AuthRoute.PasswordFinish arguments,
 * gets a view model from the nearest ViewModelStoreOwner under the key "PasswordFinish", and
 * passes both with the config and router to PasswordFinishScreen. No interactor is created here;
 * the factory takes only optional analytics and the component's business-logic event subscriber.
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
import ru.evtatia.sdk.auth.api.di.auth.AuthComponent
import ru.evtatia.sdk.auth.password.finish.impl.PasswordFinishAnalyticsImpl
import ru.evtatia.sdk.auth.password.finish.impl.PasswordFinishViewModelFactory
import ru.evtatia.sdk.auth.password.finish.presentation.PasswordFinishScreen
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.march.SelectAccountViewModel

internal class PasswordFinishComposable(
    private val config: Config,
    private val router: AuthFlowRouter,
    private val authDependencies: AuthComponent,
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Decoded once for this composition and reused on recomposition.
        val arguments = remember { backStackEntry.toRoute<AuthRoute.PasswordFinish>() }
        // Throws IllegalStateException with this message when composed outside a
        // ViewModelStoreOwner.
        val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
            "CompositionLocal LocalViewModelStoreOwner not present"
        }
        // Analytics is null when analyticsLogger is null. The factory is consulted only if the
        // store lacks a view model under this key.
        val viewModel =
            ViewModelProvider(
                viewModelStoreOwner.viewModelStore,
                PasswordFinishViewModelFactory(
                    analytics = authDependencies.analyticsLogger?.let { PasswordFinishAnalyticsImpl(it) },
                    businessLogicEventsSubscriber = authDependencies.businessLogicEventSubscriber,
                )
            ).get("PasswordFinish", SelectAccountViewModel::class.java)
        PasswordFinishScreen(
            viewModel = viewModel,
            arguments = arguments,
            config = config,
            router = router,
        )
    }
}
