/*
 * Shows the account-selection screen for a navigation entry whose route is
 * AuthRoute.SelectAccount. Content decodes that route and builds login, enrollment,
 * password-recovery and server-time repositories from the AccountComponent. It combines them into
 * an interactor and a view-model factory, then fetches SelectAccountViewModel from the current
 * ViewModelStoreOwner. Finally it passes that view model, the route, config, AuthUtils and
 * AccountNavigator to the presentation composable.
 */
package ru.evtatia.sdk.auth.router.account

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import inject.Injector
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.api.di.ApiDependencies
import ru.evtatia.sdk.auth.api.di.account.AccountComponent
import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepository
import ru.evtatia.sdk.auth.api.login.LoginRepository
import ru.evtatia.sdk.auth.api.passwordRecovery.PasswordRecoveryRepository
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.select.di.SelectComponent
import ru.evtatia.sdk.auth.select.impl.SelectAccountAnalytics as SelectAnalytics
import ru.evtatia.sdk.auth.select.impl.SelectAccountInteractorImpl as SelectInteractor
import ru.evtatia.sdk.auth.select.impl.SelectAccountInteractorImpl as SelectInteractorImpl
import ru.evtatia.sdk.auth.select.impl.SelectAccountViewModelFactory as SelectViewModelFactory
import ru.evtatia.sdk.auth.select.presentation.SelectAccountScreen as SelectAccountPresentationContent
import ru.evtatia.sdk.auth.utils.AuthUtils
import ru.evtatia.sdk.march.SelectAccountViewModel

internal class SelectAccountScreen(
    private val config: Config,
    resourceMapper: AuthUtils,
    navigator: AccountNavigator,
    component: AccountComponent,
) {
    private val utils = resourceMapper
    private val handler = navigator
    private val accountComponent = component

    @Composable
    fun AnimatedContentScope.Content(
        backStackEntry: NavBackStackEntry
    ) {
        // remember has no keys, so the route is decoded from the entry's arguments once and reused
        // on recomposition for as long as this call stays in the composition.
        val account = remember { backStackEntry.toRoute<AuthRoute.SelectAccount>() }
        val viewModel = accountComponent.run {
            // Throws IllegalStateException with this message if Content runs where no
            // ViewModelStoreOwner is provided.
            val viewModelStore = checkNotNull(LocalViewModelStoreOwner.current) {
                "CompositionLocal LocalViewModelStoreOwner not present"
            }.viewModelStore
            val component: SelectComponent = selectComponent
            val serverTimeRepository: ServerTimeRepository = this.serverTimeRepository
            // The login and enrollment repositories are both built from the component's API,
            // network client, server-time repository and app info; only the login repository also
            // gets deviceInfo.
            val loginRepository: LoginRepository = Injector.inject(ApiDependencies.loginRepository(
                loginApi = loginApi,
                networkClient = networkClient,
                serverTimeRepository = serverTimeRepository,
                appInfo = appInfo,
                deviceInfo = deviceInfo,
            ))
            val recoveryRepository: PasswordRecoveryRepository = passwordRecoveryRepository()
            val enrollmentRepository: EnrollmentRepository = Injector.inject(ApiDependencies.enrollmentRepository(
                enrollmentApi = enrollmentApi,
                networkClient = networkClient,
                serverTimeRepository = serverTimeRepository,
                appInfo = appInfo,
            ))
            val interactor: SelectInteractor = Injector.inject(
                SelectInteractorImpl(enrollmentRepository, loginRepository, recoveryRepository, serverTimeRepository)
            )
            // Analytics is optional: when the component has no analyticsLogger, the factory
            // receives null.
            val analytics: SelectAnalytics? = analyticsLogger?.let {
                SelectAnalytics(it)
            }
            val factory: SelectViewModelFactory = Injector.inject(SelectViewModelFactory(interactor, analytics))
            // ViewModelProvider returns the SelectAccountViewModel already stored under the key
            // "SelectAccount" in this store and calls the factory only when none exists. The
            // interactor and repositories built above are therefore used only for the first
            // creation in a given store.
            ViewModelProvider(viewModelStore, factory)
                .get(
                    "SelectAccount",
                    SelectAccountViewModel::class.java
                )
        }
        SelectAccountPresentationContent(
            viewModel = viewModel,
            content = account,
            config = config,
            authUtils = utils,
            navigator = handler,
        )
    }
}
