/*
 * Hosts the account flow in a Navigation Compose NavHost that starts at the passport profile
 * screen, with the given account as its route argument. AccountNavHost creates one nav controller
 * and one AccountNavigator. It passes them, with the config, result data, resource mapper and DI
 * component, to buildNavGraph, so the destinations share the same navigation state. Route
 * arguments of custom types go through NavType instances built on the default Json, registered per
 * destination by their exact Kotlin type. System back is caught at host level and goes to the
 * navigator's cancel.
 */
package ru.evtatia.sdk.auth.router.account

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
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
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime
import ru.evtatia.sdk.auth.api.di.account.AccountComponent
import ru.evtatia.sdk.auth.api.model.Account
import ru.evtatia.sdk.auth.api.model.CountryCallingCode
import ru.evtatia.sdk.auth.api.model.ProcessError
import ru.evtatia.sdk.auth.router.AuthRoute.AuthFinishingFailure
import ru.evtatia.sdk.auth.router.AuthRoute.ConfirmationHelp
import ru.evtatia.sdk.auth.router.AuthRoute.EmailConfirm
import ru.evtatia.sdk.auth.router.AuthRoute.EmailEnter
import ru.evtatia.sdk.auth.router.AuthRoute.LoginEnter
import ru.evtatia.sdk.auth.router.AuthRoute.Nickname
import ru.evtatia.sdk.auth.router.AuthRoute.OauthFailure
import ru.evtatia.sdk.auth.router.AuthRoute.PassportProfile
import ru.evtatia.sdk.auth.router.AuthRoute.PasswordCreate
import ru.evtatia.sdk.auth.router.AuthRoute.PasswordEnter
import ru.evtatia.sdk.auth.router.AuthRoute.PasswordFinish
import ru.evtatia.sdk.auth.router.AuthRoute.PhoneConfirm
import ru.evtatia.sdk.auth.router.AuthRoute.PhoneEnter
import ru.evtatia.sdk.auth.router.AuthRoute.SelectAccount
import ru.evtatia.sdk.auth.router.ProcessMapper
import ru.evtatia.sdk.auth.router.auth.AccountNavType
import ru.evtatia.sdk.auth.router.auth.AccountNullableNavType
import ru.evtatia.sdk.auth.router.auth.CountryCallingCodeListNavType
import ru.evtatia.sdk.auth.router.auth.CountryCallingCodeNavType
import ru.evtatia.sdk.auth.router.auth.ProcessErrorNavType
import ru.evtatia.sdk.auth.router.auth.WrappedOffsetDateTimeNavType
import ru.evtatia.sdk.auth.router.auth.WrappedOffsetDateTimeNullableNavType
import ru.evtatia.sdk.auth.router.animation.slideInFromLeftSpec
import ru.evtatia.sdk.auth.router.animation.slideInFromRightSpec
import ru.evtatia.sdk.auth.router.animation.slideOutToLeftSpec
import ru.evtatia.sdk.auth.router.animation.slideOutToRightSpec
import ru.evtatia.sdk.auth.utils.AuthUtils2

// Registers every account flow destination together with the nav types of its route arguments.
internal fun NavGraphBuilder.buildNavGraph(
    config: Config,
    remoteConfig: RemoteConfig,
    resultData: ResultData,
    resourceMapper: AuthUtils2,
    navigator: AccountNavigator,
    navController: NavHostController,
    component: AccountComponent,
    context: Context
) {
    // The key must match the PassportProfile property type exactly, including the question mark,
    // because typeOf<UserAccount> is a different KType. This nullable mapping is what lets
    // AccountNavHost start the graph with a null account.
    composable<PassportProfile>(
        typeMap = mapOf(
            typeOf<UserAccount?>() to NullableUserAccountListNavType(Json),
        ),
    ) {
        // The destination object is built each time this entry composes. It is then invoked with
        // the AnimatedContentScope receiver and the back stack entry that holds the decoded route.
        PassportProfileComposable(
            config = config,
            remoteConfig = remoteConfig,
            resultData = resultData,
            resourceMapper = resourceMapper,
            navigator = navigator,
            navController = navController,
            component = component
        )(this, it)
    }
    // No typeMap is given, so this route can only use argument types the navigation library
    // already knows.
    composable<Nickname> {
        NicknameNavDestination(
            navController = navController,
            config = config,
            resultData = resultData,
            component = component,
            navigator = navigator,
            resourceMapper = resourceMapper
        )(this, it)
    }
    // A list of codes, a nullable single code and a nullable timestamp are three separate KTypes,
    // so each needs its own NavType entry.
    composable<PhoneEnter>(
        typeMap = mapOf(
            typeOf<List<CountryCallingCode>>() to CountryCallingCodeListNavType(Json),
            typeOf<CountryCallingCode?>() to CountryCallingCodeNavType(Json),
            typeOf<WrappedOffsetDateTime?>() to WrappedOffsetDateTimeNullableNavType(Json)
        )
    ) {
        PhoneEnterNavDestination(
            navController = navController,
            config = config,
            resultData = resultData,
            component = component,
            navigator = navigator,
            resourceMapper = resourceMapper
        )(this, it)
    }
    composable<EmailEnter>(
        typeMap = mapOf(
            typeOf<WrappedOffsetDateTime?>() to WrappedOffsetDateTimeNullableNavType(Json)
        )
    ) {
        EmailEnterNavDestination(
            config = config,
            remoteConfig = remoteConfig,
            resourceMapper = resourceMapper,
            navigator = navigator,
            component = component
        )(this, it)
    }
    // This uses the non-null timestamp NavType, unlike EmailEnter and PasswordCreate. The
    // nullability must follow the EmailConfirm property, since WrappedOffsetDateTime and
    // WrappedOffsetDateTime? are looked up as different types.
    composable<EmailConfirm>(
        typeMap = mapOf(
            typeOf<WrappedOffsetDateTime>() to WrappedOffsetDateTimeNavType(Json)
        ),
    ) {
        EmailConfirmNavDestination(
            resultData = resultData,
            remoteConfig = remoteConfig,
            resourceMapper = resourceMapper,
            config = config,
            navigator = navigator,
            navController = navController,
            context = context,
            component = component
        )(this, it)
    }
    composable<PasswordCreate>(
        typeMap = mapOf(
            typeOf<WrappedOffsetDateTime?>() to WrappedOffsetDateTimeNullableNavType(Json)
        )
    ) {
        // run makes the screen object the receiver, so its invoke is called with the back stack
        // entry alone. This differs from the two-argument calls used by the NavDestination classes
        // above.
        PasswordCreateScreen(
            resultData = resultData,
            remoteConfig = remoteConfig,
            config = config,
            resourceMapper = resourceMapper,
            navigator = navigator,
            component = component
        ).run { invoke(it) }
    }
    // Account? here and List<Account> in SelectAccount are distinct KTypes, so a nullable single
    // account and an account list each get their own NavType.
    composable<PasswordEnter>(
        typeMap = mapOf(
            typeOf<Account?>() to AccountNullableNavType(Json),
            typeOf<WrappedOffsetDateTime>() to WrappedOffsetDateTimeNavType(Json)
        )
    ) {
        PasswordEnterScreen(
            config = config,
            resultData = resultData,
            component = component,
            navigator = navigator,
            resourceMapper = resourceMapper
        ).run { invoke(it) }
    }
    composable<LoginEnter>(
        typeMap = mapOf(
            typeOf<WrappedOffsetDateTime>() to WrappedOffsetDateTimeNavType(Json)
        )
    ) {
        LoginEnterScreen(
            config = config,
            resultData = resultData,
            component = component,
            navigator = navigator,
            resourceMapper = resourceMapper
        ).run { invoke(it) }
    }
    composable<PhoneConfirm>(
        typeMap = mapOf(
            typeOf<WrappedOffsetDateTime>() to WrappedOffsetDateTimeNavType(Json)
        )
    ) {
        PhoneConfirmScreen(
            resultData = resultData,
            config = config,
            resourceMapper = resourceMapper,
            navigator = navigator,
            navController = navController,
            context = context,
            component = component
        ).run { invoke(it) }
    }
    composable<SelectAccount>(
        typeMap = mapOf(
            typeOf<List<Account>>() to AccountNavType(Json),
            typeOf<WrappedOffsetDateTime?>() to WrappedOffsetDateTimeNullableNavType(Json)
        )
    ) {
        // This screen class is entered through Content rather than invoke.
        SelectAccountScreen(
            config = config,
            resourceMapper = resourceMapper,
            navigator = navigator,
            component = component
        ).run { Content(it) }
    }
    composable<AuthFinishingFailure>(
        typeMap = mapOf(
            typeOf<ProcessError>() to ProcessErrorNavType(Json)
        )
    ) {
        // The current composer and a zero flags value are passed to invoke directly, instead of
        // using the (this, it) shorthand of the other destinations. ConfirmationHelp and
        // OauthFailure below are called the same way.
        AuthFinishingFailureContent(
            config,
            resourceMapper,
            navigator
        ).invoke(this, it, currentComposer, 0)
    }
    composable<ConfirmationHelp> {
        ConfirmationHelpContent(config, navigator).invoke(this, it, currentComposer, 0)
    }
    composable<OauthFailure> {
        OauthFailureContent(navigator).invoke(this, it, currentComposer, 0)
    }
    composable<PasswordFinish> {
        PasswordFinishComposable(
            config = config,
            navigator = navigator,
            component = component
        )(this, it)
    }
}

/**
 * This delegates straight to navigator.onCancel. It is the only action the host takes on a back
 * press.
 */
private fun onbBackPressed(navigator: AccountNavigator) {
    navigator.onCancel()
}

@Composable
internal fun AccountNavHost(
    component: AccountComponent,
    config: Config,
    account: UserAccount?,
    resultData: ResultData,
    remoteConfig: RemoteConfig,
    processMapper: ProcessMapper,
    resourceMapper: AuthUtils2
) {
    val context = LocalContext.current
    // LocalActivity.current is nullable, so the navigator may receive null when no Activity is
    // found in the composition.
    val activity = LocalActivity.current
    val navController = rememberNavController()
    // This is not wrapped in remember, so a new AccountNavigator is created on each recomposition.
    // Because it is a key of both remember calls below, they rebuild their lambdas whenever the
    // new instance is not equal to the previous one.
    val navigator = AccountNavigator(navController, processMapper, activity)

    // account may be null, which PassportProfile carries as a nullable argument through the
    // typeOf<UserAccount?> mapping.
    val startRoute = PassportProfile(account)

    // Caching the builder lambda means NavHost gets the same builder on recompositions where none
    // of these keys changed. Every value the lambda captures is a key, so a changed config,
    // resultData, component or context yields a new builder rather than one holding old values.
    val builder: NavGraphBuilder.() -> Unit = remember(
        component,
        config,
        resultData,
        remoteConfig,
        resourceMapper,
        navigator,
        navController,
        context
    ) {
        {
            buildNavGraph(
                config = config,
                remoteConfig = remoteConfig,
                resultData = resultData,
                resourceMapper = resourceMapper,
                navigator = navigator,
                navController = navController,
                component = component,
                context = context
            )
        }
    }

    // Forward navigation uses the slide-in-from-left and slide-out-to-left specs. Popping uses the
    // from-right and to-right pair.
    NavHost(
        navController = navController,
        startDestination = startRoute,
        enterTransition = slideInFromLeftSpec,
        exitTransition = slideOutToLeftSpec,
        popEnterTransition = slideInFromRightSpec,
        popExitTransition = slideOutToRightSpec,
        builder = builder,
    )

    // activity is a key even though the lambda does not read it, so the callback is also recreated
    // when the activity changes.
    val onBackPressed = remember(navController, activity, navigator) {
        {
            onbBackPressed(navigator)
        }
    }

    // This handler is composed after NavHost, so its enabled callback is added to the back
    // dispatcher later and is called first. A system back press therefore cancels the whole flow
    // through the navigator, whatever screen is on top, instead of popping the nav back stack.
    BackHandler(onBack = onBackPressed)
}
