/*
 * Shows a ModalBottomSheetMenu subclass with two RationaleRequest items and checks its rows, the
 * checked row's color, click routing to onItemClick, and dismissal. createMenu shows the sheet
 * under the given tag. findRecycler locates the list inside the dialog's window. After a click the
 * sheet leaves the fragment manager, and onDismissed is counted.
 */
package com.vk.core.ui.bottomsheet

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.extensions.resolveColor
import com.vk.core.ui.R
import com.vk.core.ui.design.palette.DesignColors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ModalBottomSheetMenuTest {
    /**
     * Records every item passed to onItemClick, in order.
     */
    private val clicked = mutableListOf<RationaleRequest>()
    /**
     * Counts onDismissed calls, so the test can require exactly one.
     */
    private var dismissed = 0

    /**
     * Only the first item is checked. The test expects its title, Android's copy string, to read
     * "Copy" and use the accent color.
     */
    private val items = listOf(
        RationaleRequest(android.R.string.copy, isChecked = true),
        RationaleRequest(android.R.string.paste)
    )

    private val menu = object : ModalBottomSheetMenu() {
        override fun getItems() = items
        override fun onItemClick(context: Context, item: RationaleRequest) {
            clicked.add(item)
        }
        override fun onDismissed() {
            dismissed++
        }
    }

    /**
     * Depth-first search that returns the first RecyclerView in the tree, or null.
     */
    private fun findRecycler(view: View): RecyclerView? = when (view) {
        is RecyclerView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findRecycler(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun menuShowsItsRowsAndClosesAfterAClick() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val sheet = menu.createMenu(activity, "menu")
        shadowOf(Looper.getMainLooper()).idle()

        val recycler = findRecycler(sheet.dialog!!.window!!.decorView)!!
        // Measure and layout are needed before findViewHolderForAdapterPosition can return bound
        // holders.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 1000)
        assertEquals(2, recycler.adapter!!.itemCount)
        val first = recycler.findViewHolderForAdapterPosition(0)!!.itemView
        val title = first.findViewById<TextView>(R.id.title)
        assertEquals("Copy", title.text.toString())
        // The checked row's title is drawn in the accent color resolved from the activity's theme.
        assertEquals(activity.resolveColor(DesignColors.accent), title.currentTextColor)

        recycler.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(listOf(items[1]), clicked)
        // Advancing one second lets the dismissal and fragment removal complete before checking
        // the tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(activity.supportFragmentManager.findFragmentByTag("menu"))
        assertEquals(1, dismissed)
    }
}
