/*
 * Receives a Disposable and ignores it; only when showLoading is true does it set the UsersLoading
 * state and then call onUsersLoading.
 */
package com.vk.auth.ui.fastlogin

import io.reactivex.rxjava3.disposables.Disposable

internal class LoadingToggleAction(private val showLoading: Boolean, private val presenter: VkFastLoginPresenter) : Function1<Disposable, Unit> {
    override fun invoke(d: Disposable) {
        if (showLoading) {
            presenter.updateState(VkFastLoginState.UsersLoading)
            presenter.onUsersLoading()
        }
    }
}
