package com.vk.auth.ui.fastlogin

import com.vk.auth.external.VkExternalAuthDelegate
import com.vk.auth.main.SilentAuthSource
import com.vk.auth.main.VkAuthMetaInfo
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.ui.fastloginbutton.FastLoginView
import com.vk.core.extensions.addTo
import com.vk.silentauth.SilentAuthInfo
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The fast-login button's logic: while the button is attached it asks the external VK app for the users it
 * can sign in silently and shows the first; a click signs that user in by the silent token (or through the
 * external service, as the library is set up), or, with no user, starts the external VK sign-in.
 */
internal class VkFastLoginPresenter(val view: FastLoginView) {
    private val disposables = CompositeDisposable()
    private val silentAuthHandler by lazy { VkSilentAuthHandler(view.getActivity(), SilentAuthHandlerCallback(this)) }
    private var state: VkFastLoginState = VkFastLoginState.NoNeedData(null)
    private var isAttached = false
    private var termsAreShown = false

    /** The user the button shows: the selected one of the loaded users, none in any other state. */
    fun getCurrentInfo(): SilentAuthInfo? = (state as? VkFastLoginState.LoadedUsers)?.getSelectedUser()?.info

    fun updateState(state: VkFastLoginState) {
        this.state = state
    }

    fun onUsersLoading() {
        view.setLoading(true)
    }

    /** Whether the host shows the service's terms beside the button. */
    fun setTermsAreShown(termsAreShown: Boolean) {
        this.termsAreShown = termsAreShown
    }

    fun onAttach() {
        isAttached = true
        loadUsers(true, false)
    }

    fun onDetach() {
        isAttached = false
        disposables.clear()
    }

    /** A button that becomes visible again shows its user anew (its width may have changed). */
    fun updateVisibility(isVisible: Boolean) {
        if (isVisible && isAttached) view.updateInfo(getCurrentInfo())
    }

    /**
     * Asks the external app for its users ([showLoading]: the users are loading, with the button's progress,
     * meanwhile); the first is selected. A failed request is logged and counts as no users, the state with no data.
     */
    fun loadUsers(showLoading: Boolean, disableTrackState: Boolean) {
        Single.fromCallable { VkClientAuthLib.silentAuthInfoProvider.getSilentAuthInfos().map { VkSilentAuthUiInfo(it, null, 0, null) } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { LoadingToggleAction(showLoading, this).invoke(it) }
            .doOnError { SilentUsersInfoErrorHandler(it) }
            .onErrorReturn { EmptyUsersListProvider(it) }
            .subscribe { users ->
                updateState(if (users.isEmpty()) VkFastLoginState.NoNeedData(null) else VkFastLoginState.LoadedUsers(users, 0, disableTrackState))
                val info = getCurrentInfo()
                view.setLoading(false)
                view.onSilentAuthInfo(info)
                view.updateInfo(info)
            }
            .addTo(disposables)
    }

    fun onButtonClick() {
        val info = getCurrentInfo()
        val auth = if (info != null) {
            silentAuthHandler.startSilentAuth(info, VkAuthMetaInfo(SilentAuthSource.BUTTON))
        } else {
            VkExternalAuthDelegate(view).authenticate(null)
        }
        auth.addTo(disposables)
    }
}
