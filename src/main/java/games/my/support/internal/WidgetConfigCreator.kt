/*
 * Parcelable creator that rebuilds MGSupportWidgetConfig from a Parcel through its Parcel
 * constructor.
 */
package games.my.support.internal

import android.os.Parcel
import android.os.Parcelable
import games.my.support.MGSupportWidgetConfig

internal class WidgetConfigCreator : Parcelable.Creator<MGSupportWidgetConfig> {
    override fun createFromParcel(source: Parcel): MGSupportWidgetConfig {
        return MGSupportWidgetConfig(source)
    }

    /**
     * Returns an all-null array of the requested size for the parcel framework.
     */
    override fun newArray(size: Int): Array<MGSupportWidgetConfig?> {
        return arrayOfNulls(size)
    }
}
