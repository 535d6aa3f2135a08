/*
 * Wires the screens of the auth flow into a Compose Navigation host. AuthNavHost creates a
 * NavController and an AuthFlowRouter, then starts the graph at AuthRoute.AuthLoading with slide
 * transitions. It hands the graph builder to buildAuthGraph, which registers one composable
 * destination per AuthRoute type. Each destination gets only the shared pieces it needs: config,
 * result data, resource mapper, router, NavController and DI component. Routes with non-primitive
 * arguments get a typeMap of JSON-backed NavTypes so those values can be written into and read
 * back from navigation arguments. System back presses are caught and turned into router.onCancel.
 */
package ru.evtatia.sdk.auth.router.auth

import android.app.Activity
import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import kotlin.reflect.typeOf
import kotlinx.serialization.json.Json
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.RemoteConfig
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.account.socialAccount.model.BindSocialAccountResult
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime
import ru.evtatia.sdk.auth.api.di.auth.AuthComponent
import ru.evtatia.sdk.auth.api.model.Account
import ru.evtatia.sdk.auth.api.model.ApplicationInfo
import ru.evtatia.sdk.auth.api.model.CountryCallingCode
import ru.evtatia.sdk.auth.api.model.ProcessError
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.ProcessMapper
import ru.evtatia.sdk.auth.router.animation.slideInFromLeftSpec
import ru.evtatia.sdk.auth.router.animation.slideInFromRightSpec
import ru.evtatia.sdk.auth.router.animation.slideOutToLeftSpec
import ru.evtatia.sdk.auth.router.animation.slideOutToRightSpec
import ru.evtatia.sdk.auth.utils.ResourceMapper

// ---------------------------------------------------------------------------
// Graph -- registers all composable() destinations of the auth flow
// ---------------------------------------------------------------------------

internal fun buildAuthGraph(
    config: Config,
    data: ResultData,
    utils: ResourceMapper,
    router: AuthFlowRouter,
    component: AuthComponent,
    navController: NavHostController,
    remoteConfig: RemoteConfig,
    activity: Activity?,
    context: Context,
    graphBuilder: NavGraphBuilder,
) {
    // This default Json instance is shared by every NavType below, so all routes encode and decode
    // their arguments with the same settings.
    val json = Json

    // This is the start destination named in AuthNavHost. It is registered without a typeMap, so
    // it gets no custom NavTypes.
    graphBuilder.composable<AuthRoute.AuthLoading> {
        AuthLoadingComposable(config, data, utils, router, component)(this, it)
    }

    // Each key must match the route property's type exactly, including nullability.
    // typeOf<CountryCallingCode?>() and typeOf<CountryCallingCode>() are different keys, so a
    // property whose KType has no entry here has no custom NavType.
    graphBuilder.composable<AuthRoute.PhoneEnter>(
        typeMap = mapOf(
            typeOf<List<CountryCallingCode>>() to CountryCallingCodeListNavType(json),
            typeOf<CountryCallingCode?>() to CountryCallingCodeNavType(json),
            typeOf<WrappedOffsetDateTime?>() to WrappedOffsetDateTimeNullableNavType(json),
        ),
    ) {
        PhoneEnterDestination(data, config, utils, router, navController, component).PhoneEnterContent(this, it)
    }

    graphBuilder.composable<AuthRoute.EmailEnter>(
        typeMap = mapOf(
            typeOf<WrappedOffsetDateTime?>() to WrappedOffsetDateTimeNullableNavType(json),
        ),
    ) {
        EmailEnterDestination(config, remoteConfig, utils, router, component).EmailEnterContent(this, it)
    }

    // Unlike EmailEnter, this route maps the non-null WrappedOffsetDateTime, with the non-null
    // NavType paired to it.
    graphBuilder.composable<AuthRoute.EmailConfirm>(
        typeMap = mapOf(
            typeOf<WrappedOffsetDateTime>() to WrappedOffsetDateTimeNavType(json),
        ),
    ) {
        EmailConfirmDestination(data, remoteConfig, utils, config, router, navController, context, component).EmailConfirmContent(this, it)
    }

    graphBuilder.composable<AuthRoute.PasswordCreate>(
        typeMap = mapOf(
            typeOf<WrappedOffsetDateTime?>() to WrappedOffsetDateTimeNullableNavType(json),
        ),
    ) {
        PasswordCreateDestination(data, remoteConfig, config, utils, router, component).PasswordCreateContent(this, it)
    }

    // A single route can mix a nullable type (Account?) and a non-null type
    // (WrappedOffsetDateTime). Each needs its own NavType entry.
    graphBuilder.composable<AuthRoute.PasswordEnter>(
        typeMap = mapOf(
            typeOf<Account?>() to AccountNullableNavType(json),
            typeOf<WrappedOffsetDateTime>() to WrappedOffsetDateTimeNavType(json),
        ),
    ) {
        PasswordEnterComposable(config, data, utils, router, component)(this, it)
    }

    graphBuilder.composable<AuthRoute.LoginEnter>(
        typeMap = mapOf(
            typeOf<WrappedOffsetDateTime>() to WrappedOffsetDateTimeNavType(json),
        ),
    ) {
        LoginEnterComposable(data, config, utils, router, navController, component)(this, it)
    }

    graphBuilder.composable<AuthRoute.PhoneConfirm>(
        typeMap = mapOf(
            typeOf<WrappedOffsetDateTime>() to WrappedOffsetDateTimeNavType(json),
        ),
    ) {
        PhoneConfirmComposable(data, config, utils, router, navController, context, component)(this, it)
    }

    // The key is the list type itself, List<Account>, so AccountNavType handles the whole list as
    // one argument.
    graphBuilder.composable<AuthRoute.SelectAccount>(
        typeMap = mapOf(
            typeOf<List<Account>>() to AccountNavType(json),
            typeOf<WrappedOffsetDateTime?>() to WrappedOffsetDateTimeNullableNavType(json),
        ),
    ) {
        SelectAccountComposable(config, utils, router, component)(this, it)
    }

    // Both arguments here are nullable types. This destination also receives the possibly null
    // activity from AuthNavHost.
    graphBuilder.composable<AuthRoute.AuthFinishingSuccess>(
        typeMap = mapOf(
            typeOf<BindSocialAccountResult?>() to BindSocialAccountResultNavType(json),
            typeOf<ApplicationInfo?>() to ApplicationInfoNavType(json),
        ),
    ) {
        AuthFinishingSuccessRoute(utils, router, activity, component).content(this, it)
    }

    graphBuilder.composable<AuthRoute.AuthFinishingFailure>(
        typeMap = mapOf(
            typeOf<ProcessError>() to ProcessErrorNavType(json),
        ),
    ) {
        // These destinations are called through invoke, passing currentComposer from the enclosing
        // composable lambda and 0 as the final argument.
        AuthFinishingFailureDestination(config, utils, router).invoke(this, it, currentComposer, 0)
    }

    graphBuilder.composable<AuthRoute.ConfirmationHelp> {
        ConfirmationHelpDestination(config, router).invoke(this, it, currentComposer, 0)
    }

    graphBuilder.composable<AuthRoute.IdentificationInfo> {
        IdentificationDestination(router).invoke(this, it, currentComposer, 0)
    }

    graphBuilder.composable<AuthRoute.OauthNotFound>(
        typeMap = mapOf(
            typeOf<ProcessError>() to ProcessErrorNavType(json),
        ),
    ) {
        OauthNotFoundComposable(remoteConfig, utils, router, component)(this, it)
    }

    graphBuilder.composable<AuthRoute.OauthFailure> {
        OauthFailureDestination(router).invoke(this, it, currentComposer, 0)
    }

    graphBuilder.composable<AuthRoute.PasswordFinish> {
        PasswordFinishComposable(config, router, component)(this, it)
    }

    graphBuilder.composable<AuthRoute.AcceptTerms> {
        AcceptTermsComposable(config, utils, router, component)(this, it)
    }
}

// ---------------------------------------------------------------------------
// NavHost Composable
// ---------------------------------------------------------------------------

internal fun onBackPressed(router: AuthFlowRouter) {
    // Back never pops a single screen here. Whatever destination is showing, it cancels the whole
    // flow through the router.
    router.onCancel()
}

@Composable
internal fun AuthNavHost(
    component: AuthComponent,
    config: Config,
    resultData: ResultData,
    remoteConfig: RemoteConfig,
    processMapper: ProcessMapper,
    resourceMapper: ResourceMapper,
) {
    val context = LocalContext.current
    // LocalActivity.current can be null. It is passed on unchanged to the router and to
    // AuthFinishingSuccessRoute.
    val activity = LocalActivity.current
    // The controller is remembered, so the same back stack survives recomposition of AuthNavHost.
    val navController = rememberNavController()

    // The router is built on each recomposition. Every instance wraps the same remembered
    // navController and therefore drives the same back stack.
    val authRouter = AuthFlowRouter(navController, processMapper, activity)

    // Forward navigation slides the new screen in from the left and the old one out to the left.
    // Popping uses the right-side specs, so going back runs in the other direction.
    NavHost(
        navController = navController,
        startDestination = AuthRoute.AuthLoading(),
        enterTransition = slideInFromLeftSpec,
        exitTransition = slideOutToLeftSpec,
        popEnterTransition = slideInFromRightSpec,
        popExitTransition = slideOutToRightSpec,
    ) {
        buildAuthGraph(
            config = config,
            data = resultData,
            utils = resourceMapper,
            router = authRouter,
            component = component,
            navController = navController,
            remoteConfig = remoteConfig,
            activity = activity,
            context = context,
            graphBuilder = this,
        )
    }

    // This BackHandler is composed after NavHost, so its callback is added to the back dispatcher
    // later than the NavHost's own. Callbacks added later run first, so back presses reach
    // onBackPressed instead of popping the stack.
    BackHandler {
        onBackPressed(authRouter)
    }
}
