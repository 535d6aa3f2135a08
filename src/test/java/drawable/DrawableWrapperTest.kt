/*
 * Checks that setting isAutoMirrored on a DrawableWrapper subclass reaches the wrapped
 * BitmapDrawable and reads back through the wrapper.
 */
package drawable

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DrawableWrapperTest {
    @Test
    fun settingsReachTheWrappedDrawable() {
        val inner = BitmapDrawable(RuntimeEnvironment.getApplication().resources, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        // An empty anonymous subclass, so only the wrapper's own forwarding is tested.
        val wrapper = object : DrawableWrapper(inner) {}
        wrapper.isAutoMirrored = true
        assertTrue(inner.isAutoMirrored)
        assertTrue(wrapper.isAutoMirrored)
    }
}
