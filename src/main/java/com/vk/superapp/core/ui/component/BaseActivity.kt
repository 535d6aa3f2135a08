package com.vk.superapp.core.ui.component

import androidx.appcompat.app.AppCompatActivity

/**
 * The base of the kit's screens.
 */
open class BaseActivity : AppCompatActivity()
