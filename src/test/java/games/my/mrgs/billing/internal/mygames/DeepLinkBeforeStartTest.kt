package games.my.mrgs.billing.internal.mygames

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A class of its own: the SDK must not have been started in this process. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkBeforeStartTest {
    @Test
    fun theBillingDeepLinkBeforeTheGameStartsTheSdkClosesTheScreenQuietly() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("mygms-com.dalravia.utils://games.my.mrgs.billing?product_id=gems"))
        val screen = Robolectric.buildActivity(CustomTabActivity::class.java, link).setup().get()
        assertTrue(screen.isFinishing)
    }
}
