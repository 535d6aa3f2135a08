/*
 * Builds the phone entry screen for one navigation entry. The PhoneEnter route is decoded from the
 * back-stack entry, and an interactor over the enrollment, registration V2, password recovery and
 * server time repositories is combined with optional analytics in a view model factory.
 * PhoneEnterController receives the view model, config, the OAuth link status taken from
 * resultData, utils as its resource mapper and router as its navigation actions. Its request to
 * show identification info is served through the nav controller, which pushes the
 * IdentificationInfo route.
 */
package ru.evtatia.sdk.auth.router.auth

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.di.auth.AuthComponent
import ru.evtatia.sdk.auth.phone.enter.impl.PhoneEnterAnalyticsMapper
import ru.evtatia.sdk.auth.phone.enter.impl.PhoneEnterInteractor
import ru.evtatia.sdk.auth.phone.enter.impl.PhoneEnterInteractorImpl
import ru.evtatia.sdk.auth.phone.enter.impl.PhoneEnterViewModelFactory
import ru.evtatia.sdk.auth.phone.enter.presentation.PhoneEnterController
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.utils.AuthUtils
import ru.evtatia.sdk.march.SelectAccountViewModel

/**
 * navController is kept only for the identification info navigation; the other fields are passed
 * on to the controller.
 */
internal class PhoneEnterDestination(
    private val resultData: ResultData,
    private val config: Config,
    private val utils: AuthUtils,
    private val router: AuthFlowRouter,
    private val navController: NavHostController,
    private val component: AuthComponent,
) {
    @Composable
    fun PhoneEnterContent(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Decoded once per stay in the composition thanks to remember.
        val arguments = remember { backStackEntry.toRoute<AuthRoute.PhoneEnter>() }
        // Throws IllegalStateException when the composition provides no view model store owner.
        val viewModelStoreOwner = LocalViewModelStoreOwner.current
            ?: throw IllegalStateException("CompositionLocal LocalViewModelStoreOwner not present")
        val viewModelStore = viewModelStoreOwner.viewModelStore

        val enrollmentRepository = component.enrollmentRepository
        val registrationV2Repository = component.registrationV2Repository
        val passwordRecoveryRepository = component.passwordRecoveryRepository
        val serverTimeRepository = component.serverTimeRepository
        val phoneEnterInteractor: PhoneEnterInteractor = 
            PhoneEnterInteractorImpl(
                enrollmentRepository,
                registrationV2Repository,
                passwordRecoveryRepository,
                serverTimeRepository,
            )
        
        // Null when there is no analytics logger, and the factory then receives null.
        val analyticsMapper: PhoneEnterAnalyticsMapper? = component.analyticsLogger
            ?.let { PhoneEnterAnalyticsMapper(it) }
        val viewModelFactory = PhoneEnterViewModelFactory(phoneEnterInteractor, analyticsMapper)
        // The provider reuses the instance stored under "PhoneEnter" and calls the factory only if
        // none exists.
        val viewModel = ViewModelProvider(viewModelStore, viewModelFactory)
            .get("PhoneEnter", SelectAccountViewModel::class.java)
        PhoneEnterController(
            viewModel = viewModel,
            route = arguments,
            config = config,
            status = resultData.oauthLinkStatus,
            resourceMapper = utils,
            resultData = resultData,
            navigationActions = router,
            showIdentificationInfo = { navigateToIdentification(navController) },
        )
    }

    private companion object {

        private fun navigateToIdentification(navController: NavHostController) {
            navController.navigate(
                AuthRoute.IdentificationInfo
            )
        }
    }
}
