package com.vk.superapp.core.ui.component

import androidx.fragment.app.Fragment

/** The base of the kit's and the sign-in library's fragments. */
open class BaseFragment : Fragment()
