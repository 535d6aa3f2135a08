package com.vk.auth.modal.mvk

import android.content.Context
import com.vk.auth.modal.base.ModalAuthPresenter

/** The presenter of the mobile site's confirmation sheet. */
abstract class MvkAuthPresenter<V : MvkAuthView>(context: Context, view: V) : ModalAuthPresenter<V>(context, view)
