/*
 * Shows a fixed explanation screen whose only button calls onBack.
 */
@file:JvmName("IdentificationScreen")

package ru.evtatia.sdk.auth.identification.presentation

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.ui.compose.AuthStepScreen
import ru.evtatia.sdk.auth.ui.compose.StepState
import ru.evtatia.sdk.auth.utils.ResourceMapper

/** Why the account is identified by phone. */
@Composable
fun IdentificationContent(onBack: () -> Unit) {
    // A fresh StepState() is passed because this screen has no view model.
    AuthStepScreen(stringResource(R.string.auth_identification_title), StepState(), ResourceMapper(LocalContext.current), stringResource(R.string.auth_close), onBack) {
        // The text comes only from resources; no argument changes it.
        Text(stringResource(R.string.auth_identification_text))
    }
}
