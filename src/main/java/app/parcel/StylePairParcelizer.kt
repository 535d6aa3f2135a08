/*
 * Handles a light/dark ColorsPair as two AppColors sections placed back to back, light first, in
 * both directions.
 */
package app.parcel

import android.os.Parcel
import theme.ColorsPair

object StylePairParcelizer {
    fun createFromParcel(parcel: Parcel): ColorsPair {
        return ColorsPair(CompositeStyleParcelizer.createFromParcel(parcel),
            CompositeStyleParcelizer.createFromParcel(parcel))
    }

    fun writeToParcel(value: ColorsPair, parcel: Parcel, i: Int) {
        CompositeStyleParcelizer.writeToParcel(value.light, parcel, i)
        CompositeStyleParcelizer.writeToParcel(value.dark, parcel, i)
    }
}
