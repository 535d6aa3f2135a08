/*
 * Adds VkAccountMigrationUnavailableFragment to a bare FragmentActivity after setting the
 * library's legal links. It then checks that the subtitle mentions VK ID, that the support button
 * opens the third of those links with ACTION_VIEW, and that the try-another-number text finishes
 * the activity.
 */
package com.vk.auth.ui.odnoklassniki

import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.vk.auth.common.R
import com.vk.auth.main.initAuthLibForTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VkAccountMigrationUnavailableFragmentTest {
    /** Support opens the client's support link; "another number" goes back. */
    @Test
    fun supportOpensTheClientsLinkAndAnotherNumberGoesBack() {
        val app = RuntimeEnvironment.getApplication()
        // The third argument is the support link the button is expected to open; the first two are
        // not checked here.
        initAuthLibForTest(app) { setLegalInfoLinks("https://terms", "https://privacy", "https://support.example/") }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment and its views synchronously, so findViewById works right
        // after.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, VkAccountMigrationUnavailableFragment()).commitNow()

        assertTrue(activity.findViewById<TextView>(R.id.subtitle_text_view).text.contains("VK ID"))
        activity.findViewById<android.view.View>(R.id.support_button).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://support.example/", opened.dataString)

        // Going back ends with the activity finishing, since this fragment is its only content.
        activity.findViewById<android.view.View>(R.id.try_another_number_text_view).performClick()
        assertTrue(activity.isFinishing)
    }
}
