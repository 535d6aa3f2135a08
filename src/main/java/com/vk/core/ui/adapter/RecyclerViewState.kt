package com.vk.core.ui.adapter

/**
 * The scroll position of a list: the first visible item and its offset.
 */
data class RecyclerViewState(val position: Int, val offset: Int)
