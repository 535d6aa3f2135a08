/*
 * Shows the phone-confirm step of the account flow inside an animated navigation host. Besides the
 * component, navigator and utilities, it holds a NavHostController and a Context so its help
 * action can open the confirmation-help route. Each composition decodes the PhoneConfirm route and
 * builds a factory whose interactor gets the email, phone, password change and password recovery
 * repositories and server time. It then gets the view model from the current ViewModelStoreOwner
 * and passes it to the presentation composable with a help callback.
 */
package ru.evtatia.sdk.auth.router.account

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
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.di.account.AccountComponent
import ru.evtatia.sdk.auth.phone.confirm.impl.PhoneConfirmAnalytics
import ru.evtatia.sdk.auth.phone.confirm.impl.PhoneConfirmInteractorImpl
import ru.evtatia.sdk.auth.phone.confirm.impl.PhoneConfirmViewModelFactory
import ru.evtatia.sdk.auth.phone.confirm.presentation.PhoneConfirmScreen as PhoneConfirmContent
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.utils.AuthUtils2
import ru.evtatia.sdk.march.SelectAccountViewModel

class PhoneConfirmScreen(
    private val resultData: ResultData,
    private val config: Config,
    resourceMapper: AuthUtils2,
    navigator: AccountNavigator,
    private val navController: NavHostController,
    private val context: Context,
    component: AccountComponent,
) {
    private val actions = resourceMapper
    private val navigation = navigator
    private val accountComponent = component

    /**
     * Pushes AuthRoute.ConfirmationHelp onto the back stack with title and message strings read
     * through context. The strings are resolved each time help is requested, not when the screen
     * is built. The parameters shadow the properties of the same names, and the only caller passes
     * those properties.
     */
    private fun showConfirmationHelp(navController: NavHostController, context: Context) {
        navController.navigate(
            route = AuthRoute.ConfirmationHelp(
                context.getString(AuthResources.phoneConfirmHelpTitle),
                context.getString(AuthResources.phoneConfirmHelpMessage)
            )
        )
    }

    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // remember keeps the decoded AuthRoute.PhoneConfirm across recompositions of this entry.
        val payload = remember { backStackEntry.toRoute<AuthRoute.PhoneConfirm>() }
        // Throws IllegalStateException when the composition provides no ViewModelStoreOwner.
        val viewModelStore = checkNotNull(LocalViewModelStoreOwner.current) {
            "CompositionLocal LocalViewModelStoreOwner not present"
        }.viewModelStore
        // A fresh factory is built on each recomposition but only used when the store holds
        // nothing under the key. Without an analyticsLogger the analytics mapper is null.
        val factory =
            PhoneConfirmViewModelFactory(
                interactor = PhoneConfirmInteractorImpl(
                    emailChangeRepository = accountComponent.emailChangeRepository(),
                    phoneChangeRepository = accountComponent.phoneChangeRepository(),
                    passwordChangeRepository = accountComponent.passwordChangeRepository(),
                    passwordRecoveryRepository = accountComponent.passwordRecoveryRepository(),
                    serverTimeRepository = accountComponent.serverTimeRepository
                ),
                analyticsMapper = accountComponent.analyticsLogger?.let { PhoneConfirmAnalytics(it) }
            )
        // The view model lives in the current ViewModelStoreOwner under the screen's key
        val viewModel = ViewModelProvider(viewModelStore, factory).get("PhoneConfirm", SelectAccountViewModel::class.java)
        PhoneConfirmContent(
            viewModel = viewModel,
            data = payload,
            resultData = resultData,
            productType = config.productType,
            authUtils = actions,
            navigator = navigation,
            helpClicked = {
                showConfirmationHelp(navController, context)
            }
        )
    }
}
