package com.vk.auth.main

/**
 * The sign-up data screens shown when the client chose none.
 */
object DataScreenDefaults {
    fun defaultScreens(): List<SignUpRouter.DataScreen> = listOf(
        SignUpRouter.DataScreen.NAME,
        SignUpRouter.DataScreen.BIRTHDAY,
        SignUpRouter.DataScreen.PASSWORD
    )
}
