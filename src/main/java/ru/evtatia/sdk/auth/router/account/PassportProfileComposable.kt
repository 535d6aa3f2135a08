/*
 * Renders the PassportProfile destination of the account navigation graph. Each composition
 * decodes the route, builds a PassportProfileRepositoryImpl from the account component's
 * repositories and settings, and passes it, optional analytics and the route's account, success
 * message and process type to a PassportProfileViewModelFactory. The view model comes from the
 * current ViewModelStore under a fixed key. It is then handed to PassportProfileController
 * together with the config objects, the navigator and a callback that navigates to Nickname, whose
 * back stack rule comes from the companion helpers.
 */
package ru.evtatia.sdk.auth.router.account

import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.toRoute
import androidx.navigation.PopUpToBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.NavBackStackEntry
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.RemoteConfig
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.account.socialAccount.SocialAccountRepositoryImpl
import ru.evtatia.sdk.auth.api.di.account.AccountComponent
import ru.evtatia.sdk.auth.api.di.createAccountRepository
import ru.evtatia.sdk.auth.passport.impl.PassportProfileAnalytics
import ru.evtatia.sdk.auth.passport.impl.PassportProfileRepository
import ru.evtatia.sdk.auth.passport.impl.PassportProfileRepositoryImpl
import ru.evtatia.sdk.auth.passport.impl.PassportProfileViewModelFactory
import ru.evtatia.sdk.auth.passport.presentation.PassportProfileController
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.utils.AuthUtils2
import ru.evtatia.sdk.auth.utils.PlatformInfo
import ru.evtatia.sdk.march.SelectAccountViewModel

/**
 * Composable реализация части навграфа для экрана PassportProfile.
 */

class PassportProfileComposable(
    private val config: Config,
    private val remoteConfig: RemoteConfig,
    private val resultData: ResultData,
    resourceMapper: AuthUtils2,
    private val navigator: AccountNavigator,
    private val navController: NavHostController,
    component: AccountComponent
) {
    /**
     * Passed unchanged to PassportProfileController at the end of renderContent.
     */
    private val utils = resourceMapper
    /**
     * Supplies every repository, API, token and setting that renderContent wires together, and is
     * read again on each composition.
     */
    private val accountComponent = component

    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        renderContent(scope, backStackEntry)
    }

    @Composable
    fun renderContent(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Decoded from the entry's arguments once and reused on recompositions; it also keys the
        // Nickname callback below.
        val route = remember {
            backStackEntry.toRoute<AuthRoute.PassportProfile>()
        }
        // The constructor's ResultData goes to the factory and the controller, while the
        // repository and analytics receive the component's own resultData.
        val resultAccountData = this.resultData
        // Throws IllegalStateException with this message when no owner is provided, so this must
        // be composed under a ViewModelStoreOwner.
        val viewModelStore = checkNotNull(LocalViewModelStoreOwner.current) {
            "CompositionLocal LocalViewModelStoreOwner not present"
        }.viewModelStore

        // These repositories are built again on every composition, but only the first factory use
        // below turns them into a view model, because later lookups return the stored instance.
        val accountRepository = createAccountRepository(
            accountComponent.accountApi,
            accountComponent.accountRepositoryParams,
            accountComponent.profiler
        )
        val emailChangeRepository = accountComponent.emailChangeRepository()
        val phoneChangeRepository = accountComponent.phoneChangeRepository()
        val passwordChangeRepository = accountComponent.passwordChangeRepository()
        val api = accountComponent.socialAccountApi
        val accountToken = accountComponent.accountToken
        val socialAccountRepository = SocialAccountRepositoryImpl(api, accountToken)
        val serverTimeRepository = accountComponent.serverTimeRepository
        val lazyConfig = accountComponent.lazyConfig
        val profiler = accountComponent.profiler
        val clientAppParams = accountComponent.clientAppParams
        val context = accountComponent.context
        val componentResultData = accountComponent.resultData
        val passportProfileRepository: PassportProfileRepository =
            PassportProfileRepositoryImpl(
                accountRepository,
                emailChangeRepository,
                phoneChangeRepository,
                passwordChangeRepository,
                socialAccountRepository,
                serverTimeRepository,
                lazyConfig.value,
                profiler,
                clientAppParams,
                PlatformInfo.from(context),
                componentResultData
            )


        val analyticsLogger = accountComponent.analyticsLogger
        val analyticsResultData = accountComponent.resultData
        // With no logger, null reaches the factory instead of analytics.
        val analytics = if (analyticsLogger != null) PassportProfileAnalytics(analyticsLogger, analyticsResultData) else null

        val account = route.account
        val successMessage = route.successMessage
        val processTypeCode: Number = route.processTypeCode
        // A code of 0 or more is an index into ProcessType.entries; the default -1 means no process type
        val processType: ProcessType? = processTypeCode.takeIf { it.toInt() >= 0 }?.let {
            // The code must not exceed the last ProcessType index, or this lookup throws
            // IndexOutOfBoundsException; for example, 1 selects the second entry.
            ProcessType.entries[(it.toInt())]
        }

        // The store consults this factory only when it holds no view model under the key yet, so
        // later route or repository values do not replace an existing instance.
        val viewModelFactory = PassportProfileViewModelFactory(
            resultAccountData,
            passportProfileRepository,
            analytics,
            account,
            successMessage,
            processType
        )

        // The fixed key "PassportProfile" makes recompositions get the same stored instance, typed
        // as SelectAccountViewModel.
        val viewModel: SelectAccountViewModel = ViewModelProvider(
            viewModelStore,
            viewModelFactory
        )["PassportProfile", SelectAccountViewModel::class.java]

        // Remembered per navController and route, so the controller keeps the same lambda while
        // both stay equal; the login becomes the first Nickname argument and the second is always
        // false.
        val navigateToNickname: (login: String) -> Unit = remember(navController, route) {
            { login ->
                navController.navigate(
                    AuthRoute.Nickname(login, false)
                ) {
                    // Applied inside the navigate options, so any popping happens as part of this
                    // same navigation to Nickname.
                    navigateToPassportProfileIfNotInStack(route)
                }
            }
        }

        PassportProfileController(viewModel, route, config, remoteConfig, resultData, utils, navigator, navigateToNickname)
    }

    companion object {
        /**
         * When the route is not marked as added to the back stack, this pops everything down to
         * and including this PassportProfile destination, so Back from Nickname skips it;
         * otherwise the stack stays as is.
         */
        private fun NavOptionsBuilder.navigateToPassportProfileIfNotInStack(route: AuthRoute.PassportProfile) {
            if (!route.isAddedToBackStack) {
                popUpTo(route) { popUpToInclusive() }
            }
        }

        /**
         * Makes popUpTo remove the target destination itself, not only the ones above it.
         */
        private fun PopUpToBuilder.popUpToInclusive() {
            inclusive = true
        }
    }
}
