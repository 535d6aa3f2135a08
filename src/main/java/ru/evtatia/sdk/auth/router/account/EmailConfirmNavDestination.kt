/*
 * Shows the email confirmation screen for one back stack entry of the account flow. On each
 * composition it decodes the EmailConfirm route from the entry and gets this screen's
 * SelectAccountViewModel from the current view model store under a fixed key. It then passes that
 * view model, the config objects and the navigator to EmailConfirmScreen. The view model's
 * interactor is wired to the email change, password change, password recovery and server time
 * repositories taken from the AccountComponent. A help click pushes the ConfirmationHelp route,
 * carrying two strings read from resources through the given context.
 */
package ru.evtatia.sdk.auth.router.account

import android.content.Context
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
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.RemoteConfig
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.di.account.AccountComponent
import ru.evtatia.sdk.auth.email.confirm.impl.EmailConfirmAnalyticsMapper
import ru.evtatia.sdk.auth.email.confirm.impl.EmailConfirmInteractorImpl
import ru.evtatia.sdk.auth.email.confirm.impl.EmailConfirmViewModelFactory
import ru.evtatia.sdk.auth.email.confirm.presentation.EmailConfirmScreen
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.utils.AuthUtils
import ru.evtatia.sdk.march.SelectAccountViewModel

internal class EmailConfirmNavDestination(
    private val resultData: ResultData,
    private val remoteConfig: RemoteConfig,
    resourceMapper: AuthUtils,
    private val config: Config,
    navigator: AccountNavigator,
    private val navController: NavHostController,
    private val context: Context,
    component: AccountComponent
) {
    private val utils = resourceMapper
    private val dependencies = navigator
    private val accountComponent = component

    /**
     * The scope parameter is never read. The local val scope below shadows it and holds the view
     * model store instead.
     */
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // remember keeps the decoded route, so decoding runs once while this call stays in
        // composition and not on every recomposition. Later changes to backStackEntry are not
        // picked up.
        val confirmEntry = remember {
            backStackEntry.toRoute<AuthRoute.EmailConfirm>()
        }
        // Inside this block, emailChangeRepository(), serverTimeRepository, analyticsLogger and
        // the other bare names resolve against accountComponent.
        with(accountComponent) {
            // If no LocalViewModelStoreOwner is provided, error throws IllegalStateException and
            // the screen is not shown.
            @Suppress("RestrictedApi")
            val scope = LocalViewModelStoreOwner.current?.viewModelStore
                ?: error("CompositionLocal LocalViewModelStoreOwner not present")

            // The interactor is built from four repositories. It is created only when the store
            // has no SelectAccountViewModel under the key. Otherwise the existing one is reused.
            val viewModel = ViewModelProvider(
                scope,

                    EmailConfirmViewModelFactory(

                            EmailConfirmInteractorImpl(
                                emailChangeRepository = emailChangeRepository(),
                                passwordChangeRepository = passwordChangeRepository(),
                                passwordRecoveryRepository = passwordRecoveryRepository(),
                                serverTimeRepository = serverTimeRepository
                            ),
                        analyticsMapper = analyticsLogger?.let {
                            // When analyticsLogger is null, no mapper is built and the factory
                            // receives null.
                            EmailConfirmAnalyticsMapper(analyticsLogger = it)
                        }
                    )

            )[EMAIL_CONFIRM_VIEW_MODEL_KEY, SelectAccountViewModel::class.java]

            // The help lambda captures navController and context. It navigates only when invoked,
            // not while composing.
            EmailConfirmScreen(
                viewModel = viewModel,
                params = confirmEntry,
                resultData = resultData,
                remoteConfig = remoteConfig,
                utils = utils,
                productType = config.productType,
                router = dependencies,
                confirmationHelpClick = { navController.navigateToConfirmationHelp(context) },
            )
        }
    }

    private companion object {
        /**
         * Keeps this screen's SelectAccountViewModel separate from those of other destinations sharing the store.
         */
        const val EMAIL_CONFIRM_VIEW_MODEL_KEY: String = "EmailConfirm"

        /**
         * The strings are resolved with the passed context at click time, so the ConfirmationHelp
         * route carries already localized text: the help title as the first argument and the help
         * text as the second.
         */
        fun NavController.navigateToConfirmationHelp(context: Context) {
            navigate(
                AuthRoute.ConfirmationHelp(
                    context.getString(R.string.auth_email_confirm_help_title),
                    context.getString(R.string.auth_email_confirm_help_text),
                )
            )
        }
    }
}
