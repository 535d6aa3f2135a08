/*
 * Reads a Background as 16 unsigned longs in sequence. It writes the 16 colors as decimal strings
 * of their packed values, one call each. The fixed order is all that ties each entry to its
 * property.
 */
package app.parcel

import android.os.Parcel
import androidx.compose.ui.graphics.Color
import theme.Background

object ShapeMetricsParcelizer {
    fun createFromParcel(parcel: Parcel): Background {
        // Reads are positional, so the first ULong goes to the constructor's first parameter and
        // so on through the sixteenth.
        return Background(Color(parcel.readULong()), Color(parcel.readULong()), Color(parcel.readULong()), Color(parcel.readULong()),
            Color(parcel.readULong()), Color(parcel.readULong()), Color(parcel.readULong()), Color(parcel.readULong()),
            Color(parcel.readULong()), Color(parcel.readULong()), Color(parcel.readULong()), Color(parcel.readULong()),
            Color(parcel.readULong()), Color(parcel.readULong()), Color(parcel.readULong()), Color(parcel.readULong()))
    }

    fun writeToParcel(value: Background, parcel: Parcel, i: Int) {
        // The order runs from primary to divider. Inserting or reordering a property here shifts
        // every later entry.
        parcel.writeString(value.primary.value.toString())
        parcel.writeString(value.secondary.value.toString())
        parcel.writeString(value.ghost.value.toString())
        parcel.writeString(value.inverse.value.toString())
        parcel.writeString(value.card.value.toString())
        parcel.writeString(value.cardInverse.value.toString())
        parcel.writeString(value.elevated.value.toString())
        parcel.writeString(value.elevatedInverse.value.toString())
        parcel.writeString(value.success.value.toString())
        parcel.writeString(value.alert.value.toString())
        parcel.writeString(value.warning.value.toString())
        parcel.writeString(value.info.value.toString())
        parcel.writeString(value.overlay.value.toString())
        parcel.writeString(value.disabled.value.toString())
        parcel.writeString(value.tint.value.toString())
        parcel.writeString(value.divider.value.toString())
    }
}
