/*
 * Opting in to the experimental Material3 API is required for ModalBottomSheet and SheetState. The
 * sheet shows one button per entry of countryCodes, each labelled by the model, and a tap calls
 * onSelect with that code. The sheet does not close itself; the caller handles that through
 * onSelect and onDismiss.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package ru.evtatia.sdk.auth.phone.countries.presentation

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import ru.evtatia.sdk.auth.api.model.CountryCallingCode
import ru.evtatia.sdk.auth.phone.countries.impl.CountryPickerModel

/** The list of countries; the selected one in bold. */
@Composable
fun CountryPickerBottomSheet(
    state: CountryPickerModel,
    countryCodes: List<CountryCallingCode>,
    selectedCountry: CountryCallingCode,
    onSelect: (CountryCallingCode) -> Unit,
    sheetState: SheetState,
    onDismiss: () -> Unit,
) {
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        // The rows come from countryCodes, not from state.countryCallingCodes; the model is used
        // only for labels.
        countryCodes.forEach { code ->
            TextButton(onClick = { onSelect(code) }) {
                // Bold marks only an entry equal to selectedCountry.
                Text(state.label(code), fontWeight = if (code == selectedCountry) FontWeight.Bold else null)
            }
        }
    }
}
