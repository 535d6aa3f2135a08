/*
 * Supplies a RecyclerView with a set number of code-entry cells, each an EditText in a holder that
 * implements CheckEditText. Text changes and delete key presses go to the RationaleRequest
 * callback with the cell's layout position. Only the cell at focusPosition asks for focus when
 * bound. The cell count comes from outside through setItemCount.
 */
package com.vk.auth.verification.base.ui

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.vk.auth.common.AuthAttrs
import com.vk.auth.common.AuthIds
import com.vk.auth.common.AuthLayouts
import com.vk.core.extensions.observeText
import com.vk.core.ui.ext.updatePaddings
import com.vk.core.util.Screen

class VkCheckEditTextAdapter(private val inputCallback: RationaleRequest, private val focusPosition: Int) : RecyclerView.Adapter<VkCheckEditTextAdapter.VkCheckEditTextViewHolder>() {

    /**
     * Changes only through setItemCount, which rebinds every cell; it starts at 0, so the list
     * shows nothing until it is set.
     */
    private var itemCount: Int = 0

    override fun onBindViewHolder(holder: VkCheckEditTextViewHolder, position: Int) {
        holder.bind(focusPosition == position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VkCheckEditTextViewHolder {
        return VkCheckEditTextViewHolder(parent, inputCallback)
    }

    fun setItemCount(itemCount: Int) {
        this.itemCount = itemCount
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int =
            itemCount

    class VkCheckEditTextViewHolder(parent: ViewGroup, private val inputCallback: RationaleRequest) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(AuthLayouts.checkEditTextItem, parent, false)), CheckEditText {

        private val editText: EditText = itemView.findViewById(AuthIds.code_edit_text)

        override val view = editText

        init {
            // layoutPosition is read when the event fires, so callbacks report the cell's current
            // position, not the one it had at bind time. Set once per cell, so a rebind adds no second listener.
            editText.observeText { inputCallback.onTextChanged(it.toString(), layoutPosition) }
        }

        override fun setHighlighted(highlighted: Boolean) {
            editText.setBackgroundResource(if (highlighted) AuthAttrs.editTextHighlighted else AuthAttrs.editTextDefault)
        }

        override fun requestEditFocus(): Boolean = editText.requestFocus()

        override fun hasText(): Boolean = editText.text.isNotEmpty()

        /**
         * Behaves exactly like requestEditFocus, and both return the result of requestFocus.
         */
        override fun takeFocus(): Boolean = editText.requestFocus()

        override fun setText(text: String) {
            editText.setText(text)
        }

        override fun setEnabled(enabled: Boolean) {
            editText.isEnabled = enabled
        }

        fun bind(needFocus: Boolean) {
            if (needFocus) {
                requestEditFocus()
            }

            // setOnKeyListener replaces the previous listener, so rebinding keeps only one.
            // Returning false leaves the key unconsumed, so the EditText still handles it
            // alongside the callback.
            editText.setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                    // Fires on every delete key-down, even when the cell is already empty.
                    inputCallback.onDeletePressed(layoutPosition)
                }
                false
            }

            val size = Screen.screenSize(editText.context)
            // Screens whose size.x is above 320 get 4 dp of side padding and the rest get 3 dp;
            // vertical padding is set to 0 either way.
            if (size.x > 320) {
                val padding = Screen.dp(4)
                editText.updatePaddings(padding, 0, padding, 0)
            } else {
                val padding = Screen.dp(3)
                editText.updatePaddings(padding, 0, padding, 0)
            }
        }
    }
}
