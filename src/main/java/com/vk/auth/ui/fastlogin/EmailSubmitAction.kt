/*
 * Puts the submitted string into the email verification data as its login, then asks the router to
 * open verification with that updated data.
 */
package com.vk.auth.ui.fastlogin

import com.vk.auth.screendata.VerificationScreenData

internal class EmailSubmitAction(private val email: VerificationScreenData.Email, private val presenter: VkFastLoginPresenter) : Function1<String, Unit> {
    override fun invoke(it: String) {
        email.updateLogin(it)
        presenter.router.openVerification(email)
    }
}
