/*
 * Builds the navigation content for the successful-finish step of the auth flow. The content
 * lambda hands the back stack entry to showSuccessScreen. That function decodes the route
 * arguments, builds an interactor from the DI component's repositories, config and result data,
 * and gets a view model from the current ViewModelStoreOwner under a fixed key. It then wraps the
 * optional activity in two remembered callbacks and passes everything to
 * AuthFinishingSuccessScreen.
 */
package ru.evtatia.sdk.auth.router.auth

import android.app.Activity
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.di.auth.AuthComponent
import ru.evtatia.sdk.auth.api.di.provideAccountRepository
import ru.evtatia.sdk.auth.finishing.success.impl.AuthFinishingSuccessAnalytics
import ru.evtatia.sdk.auth.finishing.success.impl.AuthFinishingSuccessInteractorImpl
import ru.evtatia.sdk.auth.finishing.success.impl.AuthFinishingSuccessViewModelFactory
import ru.evtatia.sdk.auth.finishing.success.presentation.AuthFinishingSuccessScreen
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.utils.AuthUtils
import ru.evtatia.sdk.march.SelectAccountViewModel

/**
 * The activity may be null. The other collaborators are shared by every composition of this
 * destination.
 */
internal class AuthFinishingSuccessRoute(
    private val utils: AuthUtils,
    private val router: AuthFlowRouter,
    private val activity: Activity?,
    private val diComponent: AuthComponent,
) {
    /**
     * The AnimatedContentScope receiver is unused, and the entry is passed straight through.
     */
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
        showSuccessScreen(backStackEntry)
    }

    @Composable
    private fun showSuccessScreen(
        backStackEntry: NavBackStackEntry,
    ) {
        // Decoded once per composition of this entry and reused across recompositions.
        val args = remember { backStackEntry.toRoute<AuthRoute.AuthFinishingSuccess>() }
        val component = diComponent
        // Throws IllegalStateException with this message when composed outside any
        // ViewModelStoreOwner.
        val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
            "CompositionLocal LocalViewModelStoreOwner not present"
        }
        val viewModelStore = viewModelStoreOwner.viewModelStore
        // The interactor and factory are rebuilt on every recomposition. ViewModelProvider only
        // calls the factory when the store has no view model for the key, so the existing instance
        // is kept.
        val interactor = AuthFinishingSuccessInteractorImpl(
            component.enrollmentRepository,
            component.loginRepository,
            component.registrationV2Repository,
            provideAccountRepository(component.accountApi, component.hostProvider, component.tokenProvider),
            component.lazyConfig.value,
            component.resultData
        )
        val factory = AuthFinishingSuccessViewModelFactory(
            interactor,
            component.analyticsLogger?.let { logger -> AuthFinishingSuccessAnalytics(logger) }
        )
        // The fixed key makes repeated compositions against the same store return the same
        // instance.
        val viewModel = ViewModelProvider(viewModelStore, factory)
            .get("AuthFinishingSuccess", SelectAccountViewModel::class.java)

        // Keyed on activity so the callbacks stay stable unless the activity changes. With no
        // activity both are no-ops.
        val finishAuthWithResult = remember(activity) { activity?.let { FinishAuthWithResultFunction(it) } ?: { _: String, _: UserAccount -> } }
        val finishActivity = remember(activity) { { finishActivity(activity) } }

        AuthFinishingSuccessScreen(
            viewModel,
            args,
            utils,
            router,
            finishAuthWithResult,
            finishActivity
        )
    }

    private companion object {
        /**
         * Yields Unit when there is no activity, otherwise the result of finish().
         */
        private fun finishActivity(activity: Activity?) = activity?.finish() ?: Unit
    }
}
