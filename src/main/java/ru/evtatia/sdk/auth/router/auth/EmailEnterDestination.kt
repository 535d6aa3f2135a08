/*
 * Builds the email entry screen for one navigation entry. The typed EmailEnter route is decoded
 * from the back-stack entry, and an interactor is assembled from the component's enrollment,
 * registration V2 and server time repositories. A factory combining that interactor with optional
 * analytics supplies the view model handed to EmailEnterScreen, along with config, remoteConfig,
 * utils and router.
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
import ru.evtatia.sdk.auth.api.di.auth.AuthComponent
import ru.evtatia.sdk.auth.email.enter.impl.EmailEnterAnalyticsMapper
import ru.evtatia.sdk.auth.email.enter.impl.EmailEnterInteractor
import ru.evtatia.sdk.auth.email.enter.impl.EmailEnterInteractorImpl
import ru.evtatia.sdk.auth.email.enter.impl.EmailEnterViewModelFactory
import ru.evtatia.sdk.auth.email.enter.presentation.EmailEnterScreen
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.utils.AuthUtils
import ru.evtatia.sdk.march.SelectAccountViewModel

internal class EmailEnterDestination(
    private val config: Config,
    private val remoteConfig: RemoteConfig,
    private val utils: AuthUtils,
    private val router: AuthFlowRouter,
    private val component: AuthComponent,
) {

    @Composable
    fun EmailEnterContent(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Decoded once and kept by remember across recompositions of this call.
        val arguments = remember { backStackEntry.toRoute<AuthRoute.EmailEnter>() }

        // Without a view model store owner in the composition the screen has nowhere to keep its
        // view model, so an IllegalStateException is thrown.
        val viewModelStoreOwner = LocalViewModelStoreOwner.current
            ?: throw IllegalStateException("CompositionLocal LocalViewModelStoreOwner not present")
        val viewModelStore = viewModelStoreOwner.viewModelStore
        val enrollmentRepository = component.enrollmentRepository
        val registrationV2Repository = component.registrationV2Repository
        val serverTimeRepository = component.serverTimeRepository
        val emailEnterInteractor: EmailEnterInteractor = 
            EmailEnterInteractorImpl(
                enrollmentRepository,
                registrationV2Repository,
                serverTimeRepository,
            )
        
        // Null when the component has no analytics logger; the factory then gets null.
        val analyticsMapper: EmailEnterAnalyticsMapper? = component.analyticsLogger
            ?.let { EmailEnterAnalyticsMapper(it) }
        val viewModelFactory = 
            EmailEnterViewModelFactory(emailEnterInteractor, analyticsMapper)
        
        // Returns the view model already held under "EmailEnter" if present; only otherwise does
        // the provider ask the factory, so the freshly built interactor matters only on first
        // creation.
        val viewModel = ViewModelProvider(viewModelStore, viewModelFactory)
            .get("EmailEnter", SelectAccountViewModel::class.java)
        EmailEnterScreen(
            viewModel = viewModel,
            params = arguments,
            config = config,
            remoteConfig = remoteConfig,
            utils = utils,
            router = router,
        )
    }
}
