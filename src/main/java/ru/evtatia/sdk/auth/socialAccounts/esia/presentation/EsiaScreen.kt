package ru.evtatia.sdk.auth.socialAccounts.esia.presentation

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.socialAccounts.SocialSignInScreen
import ru.evtatia.sdk.auth.socialAccounts.esia.EsiaCode
import ru.evtatia.sdk.march.SelectAccountViewModel

/** ESIA sign-in: the top bar with back, then the button that asks ESIA for the code. */
@Composable
fun EsiaScreen(viewModel: SelectAccountViewModel, onSignedIn: (String) -> Unit, onBack: () -> Unit) {
    SocialSignInScreen(viewModel, EsiaScreenContent(onBack), stringResource(R.string.auth_esia_title), stringResource(R.string.auth_esia_sign_in)) {
        onSignedIn((it as EsiaCode).code)
    }
}
