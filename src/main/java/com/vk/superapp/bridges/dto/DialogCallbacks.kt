package com.vk.superapp.bridges.dto

import com.vk.superapp.bridges.SuperappUiRouterBridge

/** The answers to the router's dialogs. */
object DialogCallbacks {
    /** Confirm, cancel, or the dialog closed with neither (back or a touch outside). */
    interface Listener : SuperappUiRouterBridge.DialogCallback {
        fun onDismiss()
    }
}
