package com.vk.superapp.core.ui.component

/** The sheet fragment's theme component, under the name the subscription sheet uses. */
typealias DialogFragmentComponent = RationaleRequest
typealias FragmentComponent = RationaleRequest
