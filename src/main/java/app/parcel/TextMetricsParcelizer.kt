/*
 * Reads a TypeColors as ten unsigned longs in constructor order. It writes the ten colors, primary
 * through disable, as decimal strings of their packed values.
 */
package app.parcel

import android.os.Parcel
import androidx.compose.ui.graphics.Color
import theme.TypeColors

object TextMetricsParcelizer {
    fun createFromParcel(parcel: Parcel): TypeColors {
        // Positional arguments evaluate left to right, so each read fills the next constructor
        // parameter in turn.
        return TypeColors(Color(parcel.readULong()), Color(parcel.readULong()), Color(parcel.readULong()), Color(parcel.readULong()),
            Color(parcel.readULong()), Color(parcel.readULong()), Color(parcel.readULong()), Color(parcel.readULong()),
            Color(parcel.readULong()), Color(parcel.readULong()))
    }

    fun writeToParcel(value: TypeColors, parcel: Parcel, i: Int) {
        // As the first section of an AppColors, these ten entries come before the background and
        // panel entries.
        parcel.writeString(value.primary.value.toString())
        parcel.writeString(value.secondary.value.toString())
        parcel.writeString(value.ghost.value.toString())
        parcel.writeString(value.inverse.value.toString())
        parcel.writeString(value.secondaryInverse.value.toString())
        parcel.writeString(value.ghostInverse.value.toString())
        parcel.writeString(value.success.value.toString())
        parcel.writeString(value.alert.value.toString())
        parcel.writeString(value.black.value.toString())
        parcel.writeString(value.disable.value.toString())
    }
}
