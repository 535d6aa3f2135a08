/*
 * Checks VkCheckEditTextAdapter inside a horizontal RecyclerView. It must show as many code cells
 * as setItemCount asks for, focus the cell at focusPosition, and report typing and delete presses
 * to its RationaleRequest with each cell's position. The count is set twice so the cells are bound
 * again, and each event must still be heard exactly once.
 */
package com.vk.auth.verification.base.ui

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.auth.common.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VkCheckEditTextAdapterTest {
    private val heard = mutableListOf<String>()
    private val adapter = VkCheckEditTextAdapter(object : RationaleRequest {
        override fun onTextChanged(text: String, position: Int) { heard += "$position:$text" }
        override fun onDeletePressed(position: Int) { heard += "$position:del" }
    }, focusPosition = 1)

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false) }

    /** The adapter shows [count] cells (again where it shows them already). */
    private fun show(count: Int) {
        adapter.setItemCount(count)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Looks up the code field of the holder laid out at that position. The !! fails the test if
     * that cell is not laid out.
     */
    private fun cell(position: Int): EditText = list.findViewHolderForLayoutPosition(position)!!.itemView.findViewById(R.id.code_edit_text)

    @Test
    fun eachCellReportsItsTextAndDeleteByPositionOnceAfterARebind() {
        activity.setContentView(list)
        list.adapter = adapter
        show(4)
        assertEquals(4, list.childCount)
        assertTrue(cell(1).hasFocus())
        show(4)

        cell(2).setText("5")
        cell(3).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        // Entries are position:text for typing and position:del for a delete press, in the order
        // they happened. A rebind that reported twice would add extra entries.
        assertEquals(listOf("2:5", "3:del"), heard)
    }
}
