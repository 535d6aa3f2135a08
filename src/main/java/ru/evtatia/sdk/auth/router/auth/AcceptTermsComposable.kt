/*
 * Shows the accept-terms step of the auth flow. It decodes the entry's route arguments, gets a
 * view model from the nearest ViewModelStoreOwner, and hands both to AcceptTermsScreen together
 * with the config, shared utilities and router. The view model is built through
 * AcceptTermsViewModelFactory from an interactor over the component's enrollment repository and
 * optional analytics.
 */
package ru.evtatia.sdk.auth.router.auth

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.acceptTerms.impl.AcceptTermsAnalyticsImpl
import ru.evtatia.sdk.auth.acceptTerms.impl.AcceptTermsInteractorImpl
import ru.evtatia.sdk.auth.acceptTerms.impl.AcceptTermsViewModelFactory
import ru.evtatia.sdk.auth.acceptTerms.presentation.AcceptTermsScreen
import ru.evtatia.sdk.auth.api.di.auth.AuthComponent
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.utils.AuthUtils2
import ru.evtatia.sdk.march.SelectAccountViewModel

/**
 * Holds the dependencies for this one screen; they are fixed at construction and reused on every
 * recomposition.
 */
internal class AcceptTermsComposable(
    private val config: Config,
    private val sharedUtils: AuthUtils2,
    private val router: AuthFlowRouter,
    private val authDependencies: AuthComponent,
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Decoded once for this composition and reused on recomposition instead of being parsed
        // again.
        val arguments = remember { backStackEntry.toRoute<AuthRoute.AcceptTerms>() }
        // Throws IllegalStateException with this message when composed outside any
        // ViewModelStoreOwner. The factory below is rebuilt on each recomposition but only used
        // when the store holds nothing under the key. Analytics is null whenever analyticsLogger
        // is null.
        val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
            "CompositionLocal LocalViewModelStoreOwner not present"
        }
        // Every screen requests the same class SelectAccountViewModel, so the distinct key keeps screens that share
        // one store from receiving each other's view model. Reusing "AcceptTerms" elsewhere would
        // return this instance.
        val viewModel = ViewModelProvider(
            viewModelStoreOwner.viewModelStore,
            AcceptTermsViewModelFactory(
                interactor = AcceptTermsInteractorImpl(
                    enrollmentRepository = authDependencies.enrollmentRepository
                ),
                analytics = authDependencies.analyticsLogger?.let { AcceptTermsAnalyticsImpl(it) }
            )
        ).get("AcceptTerms", SelectAccountViewModel::class.java)
        AcceptTermsScreen(
            viewModel = viewModel,
            arguments = arguments,
            config = config,
            sharedUtils = sharedUtils,
            router = router,
        )
    }
}
