package com.vk.superapp.core.ui.component

import android.view.View

/** The kit's components of a custom [view], made as the view is built; the views here use none. */
class ViewComponentHolder(val view: View)
