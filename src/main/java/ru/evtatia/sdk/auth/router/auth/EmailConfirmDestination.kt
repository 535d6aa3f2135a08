/*
 * Builds the email confirmation screen for one navigation entry. The EmailConfirm route is decoded
 * from the back-stack entry, and an interactor over the enrollment, login, password recovery and
 * server time repositories is combined with optional analytics in a view model factory. The
 * resulting view model goes to EmailConfirmScreen. Clicking confirmation help pushes a
 * ConfirmationHelp route through the nav controller.
 */
package ru.evtatia.sdk.auth.router.auth

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import ru.evtatia.sdk.auth.AuthResources
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.RemoteConfig
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.di.auth.AuthComponent
import ru.evtatia.sdk.auth.email.confirm.impl.EmailConfirmAnalyticsMapper
import ru.evtatia.sdk.auth.email.confirm.impl.EmailConfirmInteractor
import ru.evtatia.sdk.auth.email.confirm.impl.EmailConfirmInteractorImpl
import ru.evtatia.sdk.auth.email.confirm.impl.EmailConfirmViewModelFactory
import ru.evtatia.sdk.auth.email.confirm.presentation.EmailConfirmScreen
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.utils.AuthUtils
import ru.evtatia.sdk.march.SelectAccountViewModel

/**
 * navController and context serve only the help navigation; the other fields are handed to the
 * screen, and config is passed only as its productType.
 */
internal class EmailConfirmDestination(
    private val resultData: ResultData,
    private val remoteConfig: RemoteConfig,
    private val utils: AuthUtils,
    private val config: Config,
    private val router: AuthFlowRouter,
    private val navController: NavHostController,
    private val context: Context,
    private val component: AuthComponent,
) {

    @Composable
    fun EmailConfirmContent(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // remember keeps the decoded route, so recompositions do not parse the entry again.
        val arguments = remember { backStackEntry.toRoute<AuthRoute.EmailConfirm>() }
        // Throws IllegalStateException when the composition provides no view model store owner.
        val viewModelStoreOwner = LocalViewModelStoreOwner.current
            ?: throw IllegalStateException("CompositionLocal LocalViewModelStoreOwner not present")
        val viewModelStore = viewModelStoreOwner.viewModelStore

        val enrollmentRepository = component.enrollmentRepository
        val loginRepository = component.loginRepository
        val passwordRecoveryRepository = component.passwordRecoveryRepository
        val serverTimeRepository = component.serverTimeRepository
        val emailConfirmInteractor: EmailConfirmInteractor = 
            EmailConfirmInteractorImpl(
                enrollmentRepository,
                loginRepository,
                passwordRecoveryRepository,
                serverTimeRepository,
            )
        
        // Null when the component has no analytics logger; the factory then receives null.
        val analyticsMapper = component.analyticsLogger
            ?.let { EmailConfirmAnalyticsMapper(it) }
        val viewModelFactory = 
            EmailConfirmViewModelFactory(emailConfirmInteractor, analyticsMapper)
        
        // The provider reuses the instance stored under "EmailConfirm" and calls the factory only
        // when none exists, so an interactor built on a later recomposition never reaches an
        // existing view model.
        val viewModel = ViewModelProvider(viewModelStore, viewModelFactory)
            .get("EmailConfirm", SelectAccountViewModel::class.java)
        EmailConfirmScreen(
            viewModel = viewModel,
            params = arguments,
            resultData = resultData,
            remoteConfig = remoteConfig,
            utils = utils,
            productType = config.productType,
            router = router,
            confirmationHelpClick = { navigateToConfirmationHelp(navController, context) }
        )
    }

    private companion object {

        /**
         * The title and text are resolved from AuthResources at click time and are carried as
         * arguments of the pushed ConfirmationHelp route.
         */
        private fun navigateToConfirmationHelp(navController: NavHostController, context: Context) {
            navController.navigate(
                AuthRoute.ConfirmationHelp(
                    title = context.getString(AuthResources.emailConfirmHelpTitle),
                    text = context.getString(AuthResources.emailConfirmHelpText)
                )
            )
        }
    }
}
