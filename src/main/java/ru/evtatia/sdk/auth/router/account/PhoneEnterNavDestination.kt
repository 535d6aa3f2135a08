/*
 * Shows the phone entry step of the account flow through PhoneEnterController. It decodes the
 * PhoneEnter route once and gets the SelectAccountViewModel kept under the PhoneEnter key in the
 * current view model store. That view model's interactor uses the AccountComponent's phone change,
 * password recovery and server time repositories. The controller receives the view model together
 * with the config, the result data and its oauthLinkStatus, the utils and the navigator. A request
 * for identification info pushes the IdentificationInfo route on the held NavHostController.
 */
package ru.evtatia.sdk.auth.router.account

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.di.account.AccountComponent
import ru.evtatia.sdk.auth.phone.enter.impl.PhoneEnterAnalyticsMapper
import ru.evtatia.sdk.auth.phone.enter.impl.PhoneEnterInteractorImpl
import ru.evtatia.sdk.auth.phone.enter.impl.PhoneEnterViewModelFactory
import ru.evtatia.sdk.auth.phone.enter.presentation.PhoneEnterController
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.utils.AuthUtils
import ru.evtatia.sdk.march.SelectAccountViewModel

internal class PhoneEnterNavDestination(
    private val navController: NavHostController,
    private val config: Config,
    private val resultData: ResultData,
    component: AccountComponent,
    navigator: AccountNavigator,
    resourceMapper: AuthUtils
) {
    private val accountComponent = component
    private val dependencies = navigator
    private val utils = resourceMapper

    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // The route is kept by remember, so it is decoded from the entry once while this call
        // remains composed.
        val enterEntry = remember {
            backStackEntry.toRoute<AuthRoute.PhoneEnter>()
        }
        with(accountComponent) {
            // Here the store is named owner, so the unused scope parameter is not shadowed. A
            // missing LocalViewModelStoreOwner makes error throw IllegalStateException.
            @Suppress("RestrictedApi")
            val owner = LocalViewModelStoreOwner.current?.viewModelStore
                ?: error("CompositionLocal LocalViewModelStoreOwner not present")

            // The factory and the new interactor are used only when the store has no SelectAccountViewModel under the
            // key. Otherwise the existing instance is reused.
            val viewModel = ViewModelProvider(
                owner,

                    PhoneEnterViewModelFactory(

                            PhoneEnterInteractorImpl(
                                phoneChangeRepository = phoneChangeRepository(),
                                passwordRecoveryRepository = passwordRecoveryRepository(),
                                serverTimeRepository = serverTimeRepository
                            ),
                        analyticsMapper = analyticsLogger?.let {
                            // The mapper is created only when analyticsLogger is non-null;
                            // otherwise analyticsMapper is null.
                            PhoneEnterAnalyticsMapper(analyticsLogger = it)
                        }
                    )

            )[PHONE_ENTER_VIEW_MODEL_KEY, SelectAccountViewModel::class.java]

            // Both status and resultData come from resultData. oauthLinkStatus is read again on
            // each recomposition rather than remembered.
            PhoneEnterController(
                viewModel = viewModel,
                route = enterEntry,
                config = config,
                status = resultData.oauthLinkStatus,
                resultData = resultData,
                resourceMapper = utils,
                navigationActions = dependencies,
                showIdentificationInfo = { navController.navigateToIdentificationInfo() },
            )
        }
    }

    private companion object {
        /**
         * Must differ from the keys of other destinations that put SelectAccountViewModel into the same store.
         * Otherwise they would share one instance.
         */
        const val PHONE_ENTER_VIEW_MODEL_KEY: String = "PhoneEnter"

        /**
         * IdentificationInfo is passed as a route object with no arguments. Navigation happens
         * only when the lambda passed as showIdentificationInfo is invoked.
         */
        fun NavController.navigateToIdentificationInfo() {
            navigate(AuthRoute.IdentificationInfo)
        }
    }
}
