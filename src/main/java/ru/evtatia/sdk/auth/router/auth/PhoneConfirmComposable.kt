/*
 * Renders the phone confirmation step for a PhoneConfirm back stack entry. It decodes the route
 * once and builds an interactor from the enrollment, login, password recovery and server time
 * repositories. The view model comes from PhoneConfirmViewModelFactory. PhoneConfirmScreen
 * receives the route, the result data and, of the config, only the product type. Its help action
 * opens ConfirmationHelp on top of this screen, with texts resolved from resources.
 */
package ru.evtatia.sdk.auth.router.auth

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.di.auth.AuthComponent
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.phone.confirm.impl.PhoneConfirmAnalytics
import ru.evtatia.sdk.auth.phone.confirm.impl.PhoneConfirmInteractorImpl
import ru.evtatia.sdk.auth.phone.confirm.impl.PhoneConfirmViewModelFactory
import ru.evtatia.sdk.auth.phone.confirm.presentation.PhoneConfirmScreen
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.utils.AuthUtils
import ru.evtatia.sdk.march.SelectAccountViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute

internal class PhoneConfirmComposable(
    private val resultData: ResultData,
    private val config: Config,
    private val authUtils: AuthUtils,
    private val navigator: AuthFlowRouter,
    private val navController: NavHostController,
    private val context: Context,
    private val authComponent: AuthComponent
) {

    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Remembered without keys, so the route is parsed from the entry's arguments only once.
        val route = remember { backStackEntry.toRoute<AuthRoute.PhoneConfirm>() }
        val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
            "CompositionLocal LocalViewModelStoreOwner not present"
        }
        val enrollmentRepository = authComponent.enrollmentRepository
        val loginRepository = authComponent.loginRepository
        val passwordRecoveryRepository = authComponent.passwordRecoveryRepository
        val serverTimeRepository = authComponent.serverTimeRepository
        // Rebuilt on every recomposition, yet used only when the view model is first created under
        // the key.
        val interactor = PhoneConfirmInteractorImpl(
            enrollmentRepository,
            loginRepository,
            passwordRecoveryRepository,
            serverTimeRepository,
        )
        // A null logger gives the factory null analytics.
        val analyticsLogger = authComponent.analyticsLogger
        // The view model is kept in the owner's store under the screen key
        val viewModel = ViewModelProvider(
            viewModelStoreOwner.viewModelStore,
            PhoneConfirmViewModelFactory(interactor, analyticsLogger?.let { PhoneConfirmAnalytics(it) }),
        ).get(TAG, SelectAccountViewModel::class.java)

        // helpClicked is remembered per navController and context pair, so the screen gets a
        // stable callback between recompositions.
        PhoneConfirmScreen(
            viewModel = viewModel,
            data = route,
            resultData = resultData,
            productType = config.productType,
            authUtils = authUtils,
            navigator = navigator,
            helpClicked = remember(navController, context) {
                { navigateToConfirmationHelp(navController, context) }
            }
        )
    }

    /**
     * Resolves both strings through the held context at click time and passes them as route
     * arguments, so ConfirmationHelp receives finished text rather than resource ids. Navigating
     * without popUpTo keeps this screen beneath it, so going back returns here.
     */
    private fun navigateToConfirmationHelp(navController: NavHostController, context: Context) {
        val title = context.getString(R.string.auth_confirmation_help_title)
        val message = context.getString(R.string.auth_confirmation_help_message)
        navController.navigate(
            route = AuthRoute.ConfirmationHelp(
                title = title,
                text = message,
            ),
        )
    }

    companion object {
        /**
         * View model key; a different screen using the same key in the same store owner would
         * receive this instance instead of its own.
         */
        private const val TAG = "PhoneConfirm"
    }
}
