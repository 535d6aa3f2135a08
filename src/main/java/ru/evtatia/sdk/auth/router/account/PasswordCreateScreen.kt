/*
 * Shows the password-create step of the account flow in an animated navigation host. Each
 * composition decodes the PasswordCreate route from the back stack entry. It builds a factory
 * whose interactor gets the password change, password recovery and server-time repositories from
 * the component. The analytics mapper is tied to the runtime class of the current ProcessMapper.
 * The view model from the current ViewModelStoreOwner then goes to the presentation composable,
 * along with remote config, product type, utilities and navigator.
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
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.di.account.AccountComponent
import ru.evtatia.sdk.auth.password.create.impl.PasswordCreateAnalyticsMapper
import ru.evtatia.sdk.auth.password.create.impl.PasswordCreateInteractorImpl
import ru.evtatia.sdk.auth.password.create.impl.PasswordCreateViewModelFactory
import ru.evtatia.sdk.auth.password.create.presentation.PasswordCreateScreen as PasswordCreateContent
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.ProcessMapper
import ru.evtatia.sdk.auth.utils.AuthUtils2
import ru.evtatia.sdk.march.SelectAccountViewModel

class PasswordCreateScreen(
    private val resultData: ResultData,
    private val remoteConfig: RemoteConfig,
    private val config: Config,
    resourceMapper: AuthUtils2,
    navigator: AccountNavigator,
    component: AccountComponent,
) {
    private val actions = resourceMapper
    private val navigation = navigator
    private val accountComponent = component

    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // The decoded route is remembered, so recompositions reuse the same
        // AuthRoute.PasswordCreate instead of parsing the entry again.
        val payload = remember { backStackEntry.toRoute<AuthRoute.PasswordCreate>() }

        // Throws IllegalStateException when no ViewModelStoreOwner is present in the composition.
        val viewModelStore = checkNotNull(LocalViewModelStoreOwner.current) {
            "CompositionLocal LocalViewModelStoreOwner not present"
        }.viewModelStore
        // The factory is rebuilt on every recomposition but only used when the store has no view
        // model under the key. The repositories are passed by position, so their order must follow
        // PasswordCreateInteractorImpl's constructor.
        val factory =
            PasswordCreateViewModelFactory(
                interactor =
                    PasswordCreateInteractorImpl(
                        accountComponent.passwordChangeRepository(),
                        accountComponent.passwordRecoveryRepository(),
                        accountComponent.serverTimeRepository,
                    ),
                analyticsMapper = accountComponent.processMapperProvider.get().let { mapper: ProcessMapper ->
                    accountComponent.analyticsLogger?.let { PasswordCreateAnalyticsMapper(it, mapper::class) }
                }
            )
        // The view model lives in the current ViewModelStoreOwner under the screen's key
        val viewModel = ViewModelProvider(viewModelStore, factory).get("PasswordCreate", SelectAccountViewModel::class.java)

        // Only config.productType is passed here, not the whole config as in the other account
        // screens.
        PasswordCreateContent(
            viewModel = viewModel,
            params = payload,
            resultData = resultData,
            remoteConfig = remoteConfig,
            productType = config.productType,
            utils = actions,
            router = navigation,
        )
    }
}
