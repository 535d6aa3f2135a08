/*
 * Shows the first multi-account user in a selector view. `attach` keeps the view and either sets
 * its state at once from the cached `users()` list, or, when that list is empty, runs
 * `usersForce()` through `applySchedulers` and lets `UsersListCallback` set the state. `detach`
 * drops any pending load.
 */
package com.vk.auth.ui.multiaccount

import com.vk.core.extensions.addTo
import com.vk.core.extensions.applySchedulers
import com.vk.core.extensions.subscribeOnNext
import com.vk.superapp.multiaccount.api.MultiAccountData
import com.vk.superapp.multiaccount.api.MultiAccountUser
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable

class VkMultiAccountSelectorPresenter(
    private val multiAccountRepository: MultiAccountData
) {

    private val disposables = CompositeDisposable()
    private var selectorView: MultiAccountSelectorView? = null

    fun attach(view: MultiAccountSelectorView) {
        this.selectorView = view

        // An empty cached list triggers a forced load. Otherwise the first cached user is shown
        // right away, with no subscription.
        if (multiAccountRepository.users().isEmpty()) {
            Observable.fromCallable { multiAccountRepository.usersForce() }
                .applySchedulers()
                .subscribeOnNext(UsersListCallback(view))
                .addTo(disposables)
        } else {
            view.setState(MultiAccountSelectorState(multiAccountRepository.users().first()))
        }
    }

    fun detach() {
        // `clear()` disposes pending loads but leaves the composite usable, so a later `attach`
        // can subscribe again.
        disposables.clear()
    }

    private class UsersListCallback(
        private val view: MultiAccountSelectorView
    ) : (List<MultiAccountUser>) -> Unit {
        /**
         * When the loaded list is empty, no state is set and the view keeps whatever text it had.
         */
        override fun invoke(users: List<MultiAccountUser>) {
            users.firstOrNull()?.let {
                view.setState(MultiAccountSelectorState(it))
            }
        }
    }

}
