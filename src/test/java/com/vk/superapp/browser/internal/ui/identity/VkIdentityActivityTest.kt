/*
 * Checks through Robolectric how the identity activity hosts a fragment that is named by class in
 * its start intent. The activity is built and set up with the intent, the fragment is looked up in
 * the identity container, and back presses are sent to the activity. The nested fragment counts
 * back presses, so the test can show that the fragment's answer decides whether the activity
 * finishes. A missing class, or one that is not a fragment, should make the activity finish at
 * once.
 */
package com.vk.superapp.browser.internal.ui.identity

import android.content.Intent
import androidx.fragment.app.Fragment
import com.vk.superapp.browser.R
import com.vk.superapp.browser.internal.ui.identity.fragments.VkIdentityActivity
import com.vk.superapp.core.ui.mvp.BackPressHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VkIdentityActivityTest {

    /**
     * Takes only the first back press. On the first press the counter goes from 0 to 1 and the
     * comparison is true, so the activity stays. On the second press it goes to 2 and the
     * comparison is false, so the press falls through and the activity finishes.
     */
    class EditFragment : Fragment(), BackPressHandler {
        var backPresses = 0
        override fun handleBackPress() = ++backPresses == 1
    }

    private fun intent() = Intent(RuntimeEnvironment.getApplication(), VkIdentityActivity::class.java)

    @Test
    fun theNamedFragmentOpensWithTheExtrasAndTakesTheFirstBackPress() {
        // Besides the class, the intent carries a "type" extra, which must reach the fragment as
        // its arguments.
        val intent = intent().putExtra("fragmentClass", EditFragment::class.java).putExtra("type", "phone")
        val activity = Robolectric.buildActivity(VkIdentityActivity::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.identity_fragment_container) as EditFragment
        assertEquals("phone", fragment.requireArguments().getString("type"))

        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutAFragmentOrWithABadOneTheScreenCloses() {
        assertTrue(Robolectric.buildActivity(VkIdentityActivity::class.java, intent()).setup().get().isFinishing)
        // String is a class but not a Fragment, so the activity has no fragment it can show.
        val bad = intent().putExtra("fragmentClass", String::class.java)
        assertTrue(Robolectric.buildActivity(VkIdentityActivity::class.java, bad).setup().get().isFinishing)
    }
}
