/*
 * Builds the help screen's view model, whose state holds only Unit.
 */
package ru.evtatia.sdk.auth.confirmationHelp.impl

import ru.evtatia.sdk.auth.ui.compose.InfoStepViewModelFactory

class ConfirmationHelpViewModelInitializer : InfoStepViewModelFactory(Unit)
