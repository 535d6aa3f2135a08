/*
 * Supplies the social sign-in failure step's view model through the shared info-step factory.
 */
package ru.evtatia.sdk.auth.oauth.failure.impl

import ru.evtatia.sdk.auth.ui.compose.InfoStepViewModelFactory

class OauthFailureViewModelInitializer : InfoStepViewModelFactory(Unit)
