package com.vk.auth.verification.base.states

import android.os.Parcelable

/** A method selector's code state; [digitsCount] is the length of the code that it awaits (0 where none is typed). */
abstract class BaseCodeState : Parcelable {
    open val digitsCount: Int get() = 0
}
