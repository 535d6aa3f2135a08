/*
 * Shows the email entry screen for a back stack entry of the account flow. It decodes the
 * EmailEnter route once and takes the SelectAccountViewModel stored under the EmailEnter key in
 * the current view model store, building it through EmailEnterViewModelFactory on the first
 * request. It hands that view model to EmailEnterScreen along with the config, remote config,
 * utils and navigator. The interactor uses only the email change and server time repositories from
 * the AccountComponent.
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
import ru.evtatia.sdk.auth.RemoteConfig
import ru.evtatia.sdk.auth.api.di.account.AccountComponent
import ru.evtatia.sdk.auth.email.enter.impl.EmailEnterAnalyticsMapper
import ru.evtatia.sdk.auth.email.enter.impl.EmailEnterInteractorImpl
import ru.evtatia.sdk.auth.email.enter.impl.EmailEnterViewModelFactory
import ru.evtatia.sdk.auth.email.enter.presentation.EmailEnterScreen
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.utils.AuthUtils
import ru.evtatia.sdk.march.SelectAccountViewModel

internal class EmailEnterNavDestination(
    private val config: Config,
    private val remoteConfig: RemoteConfig,
    resourceMapper: AuthUtils,
    navigator: AccountNavigator,
    component: AccountComponent
) {
    private val utils = resourceMapper
    private val dependencies = navigator
    private val accountComponent = component

    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // remember keeps the decoded route across recompositions, so the entry's arguments are
        // read only the first time.
        val enterEmailEntry = remember {
            backStackEntry.toRoute<AuthRoute.EmailEnter>()
        }
        // Bare names such as emailChangeRepository(), serverTimeRepository and analyticsLogger are
        // members of accountComponent brought into scope here.
        with(accountComponent) {
            // The local scope hides the unused scope parameter. A missing store owner makes error
            // throw IllegalStateException.
            @Suppress("RestrictedApi")
            val scope = LocalViewModelStoreOwner.current?.viewModelStore
                ?: error("CompositionLocal LocalViewModelStoreOwner not present")

            // The store returns the SelectAccountViewModel already held under the key. The factory is called only on
            // first creation.
            val viewModel = ViewModelProvider(
                scope,

                    EmailEnterViewModelFactory(
                        interactor =
                            EmailEnterInteractorImpl(
                                emailChangeRepository =
                                emailChangeRepository(),
                                serverTimeRepository = serverTimeRepository
                            ),
                        analyticsMapper = analyticsLogger?.let {
                            // Analytics is optional: a null analyticsLogger leaves analyticsMapper
                            // null.
                            EmailEnterAnalyticsMapper(analyticsLogger = it)
                        }
                    )

            )[EMAIL_ENTER_VIEW_MODEL_KEY, SelectAccountViewModel::class.java]

            // This class holds no NavHostController. The screen receives the navigator as router
            // and the config directly.
            EmailEnterScreen(
                viewModel = viewModel,
                params = enterEmailEntry,
                config = config,
                remoteConfig = remoteConfig,
                utils = utils,
                router = dependencies
            )
        }
    }

    private companion object {
        /**
         * Must stay distinct from other screens' keys in a shared store, because they all request
         * SelectAccountViewModel.
         */
        const val EMAIL_ENTER_VIEW_MODEL_KEY: String = "EmailEnter"
    }
}
