/*
 * Builds horizontal slide enter and exit transitions for navigation between back stack entries.
 * Four internal lambdas wrap private extension helpers that call the scope's slideIntoContainer or
 * slideOutOfContainer, so offsets are measured against the animated container. All four
 * transitions share one tween duration.
 */
package ru.evtatia.sdk.auth.router.animation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

/**
 * All four transitions use this one value, so an enter and an exit running together both end 250
 * ms after the switch starts.
 */
private const val TRANSITION_DURATION_MS = 250

/**
 * Typed as a lambda with a NavBackStackEntry scope receiver, so it can be passed where navigation
 * expects a transition factory without exposing the private helpers.
 */
internal val slideInFromLeftSpec: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition =
    { slideInFromLeft() }

internal val slideOutToLeftSpec: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition =
    { slideOutToLeft() }

internal val slideInFromRightSpec: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition =
    { slideInFromRight() }

internal val slideOutToRightSpec: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition =
    { slideOutToRight() }

private fun AnimatedContentTransitionScope<NavBackStackEntry>.slideInFromLeft(): EnterTransition {
    // The direction names the way the content moves, so pairing this with slideOutToLeft moves the
    // incoming and outgoing screens the same way.
    return slideIntoContainer(
        AnimatedContentTransitionScope.SlideDirection.Left,
        tween(TRANSITION_DURATION_MS),
    )
}

private fun AnimatedContentTransitionScope<NavBackStackEntry>.slideOutToLeft(): ExitTransition {
    return slideOutOfContainer(
        AnimatedContentTransitionScope.SlideDirection.Left,
        tween(TRANSITION_DURATION_MS),
    )
}

private fun AnimatedContentTransitionScope<NavBackStackEntry>.slideInFromRight(): EnterTransition {
    return slideIntoContainer(
        AnimatedContentTransitionScope.SlideDirection.Right,
        tween(TRANSITION_DURATION_MS),
    )
}

private fun AnimatedContentTransitionScope<NavBackStackEntry>.slideOutToRight(): ExitTransition {
    return slideOutOfContainer(
        AnimatedContentTransitionScope.SlideDirection.Right,
        tween(TRANSITION_DURATION_MS),
    )
}
