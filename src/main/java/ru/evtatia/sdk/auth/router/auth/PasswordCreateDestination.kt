/*
 * Builds the password creation screen for one navigation entry. The PasswordCreate route is
 * decoded from the back-stack entry, and an interactor over the enrollment, registration V2,
 * password recovery and server time repositories is combined with optional analytics in a view
 * model factory. The view model from the current store goes to PasswordCreateScreen together with
 * resultData, remoteConfig, the configured product type, utils and router.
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
import ru.evtatia.sdk.auth.RemoteConfig
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.di.auth.AuthComponent
import ru.evtatia.sdk.auth.password.create.impl.PasswordCreateAnalyticsMapper
import ru.evtatia.sdk.auth.password.create.impl.PasswordCreateInteractor
import ru.evtatia.sdk.auth.password.create.impl.PasswordCreateInteractorImpl
import ru.evtatia.sdk.auth.password.create.impl.PasswordCreateViewModelFactory
import ru.evtatia.sdk.auth.password.create.presentation.PasswordCreateScreen
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.ProcessMapper
import ru.evtatia.sdk.auth.utils.AuthUtils
import ru.evtatia.sdk.march.SelectAccountViewModel

internal class PasswordCreateDestination(
    private val resultData: ResultData,
    private val remoteConfig: RemoteConfig,
    private val config: Config,
    private val utils: AuthUtils,
    private val router: AuthFlowRouter,
    private val component: AuthComponent,
) {

    @Composable
    fun PasswordCreateContent(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // remember keeps the decoded route so recompositions do not parse it again.
        val arguments = remember { backStackEntry.toRoute<AuthRoute.PasswordCreate>() }
        // An IllegalStateException is thrown when the composition provides no owner.
        val viewModelStoreOwner = LocalViewModelStoreOwner.current
            ?: throw IllegalStateException("CompositionLocal LocalViewModelStoreOwner not present")
        val viewModelStore = viewModelStoreOwner.viewModelStore

        val enrollmentRepository = component.enrollmentRepository
        val registrationV2Repository = component.registrationV2Repository
        val passwordRecoveryRepository = component.passwordRecoveryRepository
        val serverTimeRepository = component.serverTimeRepository
        val passwordCreateInteractor: PasswordCreateInteractor = 
            PasswordCreateInteractorImpl(
                enrollmentRepository,
                registrationV2Repository,
                passwordRecoveryRepository,
                serverTimeRepository,
            )
        
        // A ProcessMapper is requested from the component's provider on each composition of this
        // screen.
        val processMapper: ProcessMapper = component.processMapperProvider.get()
        // Only the mapper's runtime class, not the instance, reaches the analytics mapper; with no
        // analytics logger the whole mapper is null.
        val analyticsMapper = component.analyticsLogger
            ?.let { PasswordCreateAnalyticsMapper(it, processMapper::class) }
        val viewModelFactory = 
            PasswordCreateViewModelFactory(passwordCreateInteractor, analyticsMapper)
        
        // An existing instance under "PasswordCreate" is reused; the factory, and with it this
        // interactor, is used only when the store has none.
        val viewModel = ViewModelProvider(viewModelStore, viewModelFactory)
            .get("PasswordCreate", SelectAccountViewModel::class.java)
        PasswordCreateScreen(
            viewModel = viewModel,
            params = arguments,
            resultData = resultData,
            remoteConfig = remoteConfig,
            productType = config.productType,
            utils = utils,
            router = router,
        )
    }
}
