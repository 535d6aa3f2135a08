/*
 * Reads a PanelMetrics, including its nested ButtonColors and IconColors, as 22 unsigned longs
 * taken one after another. It writes the same 22 colors as decimal strings of their packed values.
 * Only position ties each entry to a property, so the 7 panel tints, 7 button colors and 8 icon
 * colors must keep one order.
 */
package app.parcel

import android.os.Parcel
import androidx.compose.ui.graphics.Color
import theme.PanelMetrics
import theme.controls.ButtonColors
import theme.controls.IconColors

object PanelMetricsParcelizer {
    fun createFromParcel(parcel: Parcel): PanelMetrics {
        // The first seven reads fill PanelMetrics positionally, so they follow its constructor's
        // parameter order, not any property name.
        return PanelMetrics(Color(parcel.readULong()), Color(parcel.readULong()), Color(parcel.readULong()), Color(parcel.readULong()),
            Color(parcel.readULong()), Color(parcel.readULong()), Color(parcel.readULong()),
            ButtonColors(
                surfaceTint = Color(parcel.readULong()), surfaceFade = Color(parcel.readULong()),
                surfaceGhost = Color(parcel.readULong()), surfaceInverse = Color(parcel.readULong()), textAction = Color(parcel.readULong()),
                textInverse = Color(parcel.readULong()), textLink = Color(parcel.readULong())),
            IconColors(
                surfaceTint = Color(parcel.readULong()), surfaceFade = Color(parcel.readULong()),
                surfaceGhost = Color(parcel.readULong()), surfaceInverse = Color(parcel.readULong()), symbolDefault = Color(parcel.readULong()),
                symbolTint = Color(parcel.readULong()), symbolFade = Color(parcel.readULong()), symbolInverse = Color(parcel.readULong())))
    }

    fun writeToParcel(value: PanelMetrics, parcel: Parcel, i: Int) {
        // A Color's value is its packed ULong; toString renders it in decimal before writeString
        // stores it.
        parcel.writeString(value.tint.value.toString())
        parcel.writeString(value.tintFade.value.toString())
        parcel.writeString(value.tintGhost.value.toString())
        parcel.writeString(value.tintInverse.value.toString())
        parcel.writeString(value.tintCard.value.toString())
        parcel.writeString(value.tintSelection.value.toString())
        parcel.writeString(value.tintDisabled.value.toString())
        parcel.writeString(value.buttons.surfaceTint.value.toString())
        parcel.writeString(value.buttons.surfaceFade.value.toString())
        parcel.writeString(value.buttons.surfaceGhost.value.toString())
        parcel.writeString(value.buttons.surfaceInverse.value.toString())
        parcel.writeString(value.buttons.textAction.value.toString())
        parcel.writeString(value.buttons.textInverse.value.toString())
        parcel.writeString(value.buttons.textLink.value.toString())
        // Icon colors start after the fourteenth entry.
        parcel.writeString(value.icons.surfaceTint.value.toString())
        parcel.writeString(value.icons.surfaceFade.value.toString())
        parcel.writeString(value.icons.surfaceGhost.value.toString())
        parcel.writeString(value.icons.surfaceInverse.value.toString())
        parcel.writeString(value.icons.symbolDefault.value.toString())
        parcel.writeString(value.icons.symbolTint.value.toString())
        parcel.writeString(value.icons.symbolFade.value.toString())
        parcel.writeString(value.icons.symbolInverse.value.toString())
    }
}
