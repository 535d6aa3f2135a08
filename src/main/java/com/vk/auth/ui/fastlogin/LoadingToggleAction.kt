package com.vk.auth.ui.fastlogin

import io.reactivex.rxjava3.disposables.a_2

internal class LoadingToggleAction(private val showLoading: Boolean, private val presenter: VkFastLoginPresenter) : Function1<a_2, Unit> {
    override fun invoke(d: a_2) {
        // Ignores its argument. When showLoading is false nothing changes; otherwise the state
        // becomes UsersLoading before onUsersLoading runs.
        if (showLoading) {
            presenter.updateState(VkFastLoginState.UsersLoading)
            presenter.onUsersLoading()
        }
    }
}
