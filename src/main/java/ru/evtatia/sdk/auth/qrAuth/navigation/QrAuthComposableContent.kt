/*
 * Hosts the QR auth info destination. It reads the AuthInfo route arguments from the back stack
 * entry and builds a sign-in repository and interactor from the injected dependencies. It gets a
 * view model through a factory and renders the info screen. The screen's outcome callbacks push
 * the success or failure route onto the shared nav controller.
 */
package ru.evtatia.sdk.auth.qrAuth.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.api.signIn.SignInRepository
import ru.evtatia.sdk.auth.api.signIn.SignInRepositoryImpl
import ru.evtatia.sdk.auth.qrAuth.di.QrAuthDependencies
import ru.evtatia.sdk.auth.qrAuth.info.impl.QrAuthInfoInteractorImpl
import ru.evtatia.sdk.auth.qrAuth.info.impl.QrAuthInfoViewModelFactory
import ru.evtatia.sdk.auth.qrAuth.info.presentation.QrAuthInfoScreen
import ru.evtatia.sdk.auth.utils.AuthUtils2
import ru.evtatia.sdk.march.SelectAccountViewModel

internal class QrAuthComposableContent(
    private val config: Config,
    private val utils: AuthUtils2,
    private val navController: NavHostController,
    private val dependencies: QrAuthDependencies
) {

    @Composable
    fun content(
        composable: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Remember keeps the decoded route across recompositions of this entry, so toRoute runs
        // only when the composable first enters composition.
        val info = remember { backStackEntry.toRoute<QrAuthRoute.AuthInfo>() }

        // Fails with IllegalStateException when no owner is provided, since the view model below
        // needs a store to live in.
        val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
            "CompositionLocal LocalViewModelStoreOwner not present"
        }
        // The view model chain is built from the sign-in API and the account token
        val signInRepository: SignInRepository = SignInRepositoryImpl(
            dependencies.signInApi,
            dependencies.accountToken
        )
        // With the fixed key "QrAuthInfo", get returns the instance already stored under that key
        // in the owner's store. The factory, and the repository it wraps, only take effect the
        // first time; later recompositions reuse that instance.
        val viewModel: SelectAccountViewModel = ViewModelProvider(
            viewModelStoreOwner.viewModelStore,
            QrAuthInfoViewModelFactory(
                QrAuthInfoInteractorImpl(signInRepository)
            )
        ).get("QrAuthInfo", SelectAccountViewModel::class.java)

        // The screen reports its outcome only through these two callbacks, so navigation away from
        // the info step happens here.
        QrAuthInfoScreen(
            viewModel = viewModel,
            params = info,
            config = config,
            utils = utils,
            onFinishWithFailure = {
                navigateToFailure(it)
            },
            onFinishWithSuccess = {
                navigateToSuccess()
            }
        )
    }

    private fun navigateToSuccess() {
        navController.navigate(QrAuthRoute.AuthSuccess)
    }

    /**
     * A null failure still navigates and yields AuthFailure with no details.
     */
    private fun navigateToFailure(failure: Failure?) {
        navController.navigate(QrAuthRoute.AuthFailure(failure))
    }
}
