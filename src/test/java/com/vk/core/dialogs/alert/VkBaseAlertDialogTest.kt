/*
 * Checks VkBaseAlertDialog.Builder with a custom InputView. The view is placed in
 * custom_view_container, the window asks for the soft keyboard to be visible, the dialog stops
 * showing once its activity is destroyed, and show() on a destroyed activity returns null. The
 * second test checks that InputView hides an empty title and message when measured. It gives the
 * input a top margin only when text is shown above it.
 */
package com.vk.core.dialogs.alert

import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.vk.core.dialogs.alert.base.VkBaseAlertDialog
import com.vk.core.ui.R
import com.vk.core.util.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VkBaseAlertDialogTest {
    @Test
    fun inputDialogShowsItsViewWithKeyboardAndClosesWithTheActivity() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        val input = InputView(activity, null, 0).apply { tvMessage.text = "Enter the code" }
        // show() returns a nullable dialog. The !! asserts that a live activity produced one.
        val dialog = VkBaseAlertDialog.Builder(activity).setTitle("Code").setView(input).setPositiveButton("OK", null).show()!!

        assertTrue(dialog.isShowing)
        assertSame(input, dialog.findViewById<FrameLayout>(R.id.custom_view_container)!!.getChildAt(0))
        // Masking with SOFT_INPUT_MASK_STATE keeps only the keyboard-state bits, so adjust flags
        // set in the same field cannot affect the comparison.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE,
            dialog.window!!.attributes.softInputMode and WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE)

        // Takes the activity through pause, stop and destroy, as a real finish would.
        controller.pause().stop().destroy()
        assertFalse(dialog.isShowing)
        // A builder on the destroyed activity yields null instead of a dialog.
        assertNull(VkBaseAlertDialog.Builder(activity).setView(View(activity)).show())
    }

    @Test
    fun inputViewHidesEmptyTextsAndPlacesTheInput() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The same 500 px AT_MOST spec is used for width and height.
        val spec = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST)

        val bare = InputView(activity, null, 0)
        // Visibility and margins are settled during measure, so the assertions come after
        // measure().
        bare.measure(spec, spec)
        assertEquals(View.GONE, bare.tvTitle.visibility)
        assertEquals(View.GONE, bare.tvMessage.visibility)
        assertEquals(0, (bare.etInput.layoutParams as android.view.ViewGroup.MarginLayoutParams).topMargin)

        val withMessage = InputView(activity, null, 0).apply { tvMessage.text = "m" }
        withMessage.measure(spec, spec)
        assertEquals(View.VISIBLE, withMessage.tvMessage.visibility)
        // With the message shown, the input sits 16 dp below it, converted through Screen.dp.
        assertEquals(Screen.dp(16), (withMessage.etInput.layoutParams as android.view.ViewGroup.MarginLayoutParams).topMargin)
    }
}
