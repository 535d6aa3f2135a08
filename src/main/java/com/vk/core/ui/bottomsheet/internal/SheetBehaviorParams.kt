package com.vk.core.ui.bottomsheet.internal

/** How a sheet moves: with [skipCollapsed], closing it skips the collapsed state. */
class SheetBehaviorParams(val skipCollapsed: Boolean = false)
