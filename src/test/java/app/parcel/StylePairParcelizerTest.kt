/*
 * Writes a light and dark palette pair to a parcel, reads it back, and expects an equal pair with
 * no bytes left.
 */
package app.parcel

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import theme.ColorsPair
import theme.YooColors

@RunWith(RobolectricTestRunner::class)
class StylePairParcelizerTest {
    @Test
    fun lightAndDarkPalettesRoundTripThroughAParcel() {
        val pair = ColorsPair(YooColors.Default, YooColors.Alternate)
        val parcel = Parcel.obtain()
        StylePairParcelizer.writeToParcel(pair, parcel, 0)
        // Rewinds so that reading starts at the first written byte and not after the data.
        parcel.setDataPosition(0)
        assertEquals(pair, StylePairParcelizer.createFromParcel(parcel))
        assertEquals(0, parcel.dataAvail())
        parcel.recycle()
    }
}
