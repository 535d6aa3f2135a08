/*
 * Shows the nickname screen and, once the screen reports an updated account, replaces it with the
 * passport profile screen. The SelectAccountViewModel comes from the current view model store
 * under the SetNickname key. Its NicknameInteractor wraps an account repository built from the
 * component's account API, token provider and host provider. The screen also receives the access
 * token from Config, which must not be null. Two private extensions at the bottom handle
 * navigation: navigateToPassportProfile pushes PassportProfile, and navigateToNickname adds the
 * popUpTo that removes the nickname entry.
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
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.toRoute
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.di.AccountApiModule
import ru.evtatia.sdk.auth.api.di.account.AccountComponent
import ru.evtatia.sdk.auth.nickname.impl.NicknameAnalyticsMapper
import ru.evtatia.sdk.auth.nickname.impl.NicknameInteractor
import ru.evtatia.sdk.auth.nickname.impl.NicknameViewModelFactory
import ru.evtatia.sdk.auth.nickname.presentation.NicknameScreen
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.utils.AuthUtils
import ru.evtatia.sdk.march.SelectAccountViewModel

internal class NicknameNavDestination(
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
        // The route is decoded once and kept by remember. The same route object is later used as
        // the popUpTo target.
        val nicknameEntry = remember {
            backStackEntry.toRoute<AuthRoute.Nickname>()
        }
        with(accountComponent) {
            // The local scope shadows the unused parameter. Without a store owner, error throws
            // IllegalStateException.
            @Suppress("RestrictedApi")
            val scope = LocalViewModelStoreOwner.current?.viewModelStore
                ?: error("CompositionLocal LocalViewModelStoreOwner not present")

            // The factory runs only when the store has nothing under the key. Otherwise the stored
            // SelectAccountViewModel is returned, so its state outlives recomposition.
            val viewModel = ViewModelProvider(
                scope,

                    NicknameViewModelFactory(
                        interactor =
                            NicknameInteractor(
                                AccountApiModule.accountRepository(accountApi, tokenProvider, hostProvider)
                            ),
                        analyticsMapper = analyticsLogger?.let {
                            // A null analyticsLogger means no mapper is built and null is passed.
                            NicknameAnalyticsMapper(analyticsLogger = it)
                        }
                    )

            )[NICKNAME_VIEW_MODEL_KEY, SelectAccountViewModel::class.java]

            // requireNotNull throws IllegalArgumentException during composition if
            // config.accessToken is null.
            NicknameScreen(
                accountViewModel = viewModel,
                arguments = nicknameEntry,
                utils = utils,
                accessToken = requireNotNull(config.accessToken),
                resultData = resultData,
                dependencies = dependencies,
                changeStateInParent = { updatedUserAccount: UserAccount,
                                        message: String ->
                    navController.navigateToPassportProfile(
                        nicknameEntry,
                        updatedUserAccount,
                        message
                    )
                }
            )
        }
    }
}

/**
 * Keeps this screen's SelectAccountViewModel apart from other screens' SelectAccountViewModel instances held in the same store.
 */
private const val NICKNAME_VIEW_MODEL_KEY = "SetNickname"

/**
 * Pushes PassportProfile with the updated account and the success message. In the same navigate
 * call it pops the back stack up to and including the nickname entry, so going back from the
 * profile skips the nickname screen.
 */
private fun NavController.navigateToPassportProfile(
    nicknameRoute: AuthRoute.Nickname,
    userAccount: UserAccount,
    message: String,
) {
    navigate(
        AuthRoute.PassportProfile(
            account = userAccount,
            successMessage = message,
            isAddedToBackStack = false
        )
    ) {
        this.navigateToNickname(nicknameRoute)
    }
}

/**
 * popUpTo matches the destination of the given typed route, and inclusive = true removes that
 * entry too, not just the ones above it. This function performs no navigation itself; it only sets
 * options on the builder.
 */
private fun NavOptionsBuilder.navigateToNickname(
    nicknameRoute: AuthRoute.Nickname
) {
    popUpTo(nicknameRoute) {
        inclusive = true
    }
}
