package com.vk.auth.verification.base.ui

/** What the code's input cells report: the text of the cell at [position] changed, or delete was pressed in it. */
interface RationaleRequest {
    fun onTextChanged(text: String, position: Int)

    fun onDeletePressed(position: Int)
}
