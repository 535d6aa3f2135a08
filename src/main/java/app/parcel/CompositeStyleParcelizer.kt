/*
 * Handles AppColors as three sections in a fixed order: text, then shape, then panel. Each section
 * is delegated to its own parcelizer.
 */
package app.parcel

import android.os.Parcel
import theme.AppColors

object CompositeStyleParcelizer {
    fun createFromParcel(parcel: Parcel): AppColors {
        // Arguments evaluate left to right, so the sections are read in that same order.
        return AppColors(TextMetricsParcelizer.createFromParcel(parcel),
            ShapeMetricsParcelizer.createFromParcel(parcel), PanelMetricsParcelizer.createFromParcel(parcel))
    }

    fun writeToParcel(value: AppColors, parcel: Parcel, i: Int) {
        TextMetricsParcelizer.writeToParcel(value.type, parcel, i)
        ShapeMetricsParcelizer.writeToParcel(value.background, parcel, i)
        PanelMetricsParcelizer.writeToParcel(value.theme, parcel, i)
    }
}
