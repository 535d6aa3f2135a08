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
    private var currentInfo: SilentAuthInfo? = null
    private var isAttached = false
    private var termsAreShown = false

    fun getCurrentInfo(): SilentAuthInfo? = currentInfo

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
        if (isVisible && isAttached) view.updateInfo(currentInfo)
    }

    /**
     * Asks the external app for its users ([showLoading]: the button shows its progress meanwhile); the first
     * becomes the button's user. A failed request is logged and leaves the button with no user.
     */
    fun loadUsers(showLoading: Boolean, disableTrackState: Boolean) {
        Single.fromCallable { VkClientAuthLib.silentAuthInfoProvider.getSilentAuthInfos() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { if (showLoading) view.setLoading(true) }
            .subscribe({ showUser(it.firstOrNull()) }, { SilentUsersInfoErrorHandler(it); showUser(null) })
            .addTo(disposables)
    }

    private fun showUser(info: SilentAuthInfo?) {
        currentInfo = info
        view.setLoading(false)
        view.onSilentAuthInfo(info)
        view.updateInfo(info)
    }

    fun onButtonClick() {
        val info = currentInfo
        val auth = if (info != null) {
            silentAuthHandler.startSilentAuth(info, VkAuthMetaInfo(SilentAuthSource.BUTTON))
        } else {
            VkExternalAuthDelegate(view).authenticate(null)
        }
        auth.addTo(disposables)
    }
}
