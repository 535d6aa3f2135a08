/*
 * Loads the web app behind a shortcut and reports to ShortcutView. Each attempt hides the error,
 * then either asks for auth or resolves the app through the network API. start registers an auth
 * listener so that a completed login reruns the load. destroy removes that listener and disposes
 * pending requests so that results stop reaching the view.
 */
package com.vk.superapp.browser.internal.ui.shortcats

import com.vk.api.sdk.ApiHost
import com.vk.auth.api.models.AuthResult
import com.vk.auth.main.AuthCallback
import com.vk.auth.main.AuthLib
import com.vk.core.extensions.disposeOnFinish
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.core.utils.WebLogger
import rx.DisposableBag

class ShortcutPresenter(private val view: ShortcutView, private val appId: Long) : ShortcutPresenterContract {
    private val disposables = DisposableBag()

    override fun retry() = loadApp()

    override fun start() {
        AuthLib.addListener(authListener)
        loadApp()
    }

    override fun destroy() {
        AuthLib.removeListener(authListener)
        disposables.dispose()
    }

    private fun loadApp() {
        view.hideError()

        // When logged out, the error is shown alongside the auth request, so retry stays reachable
        // until the auth listener reloads.
        if (!SuperappBridges.auth().isLoggedIn()) {
            view.requireAuth(appId)
            view.showError()
        } else {
            SuperappBridges.network().api().resolveApp(
                "https://${ApiHost.a()}/app$appId"
            ).subscribe({
                view.showApplication(it)
            }, {
                WebLogger.logThrowable(it)
                view.showError()
            }).disposeOnFinish(disposables)
        }
    }

    private val authListener = object : AuthCallback {
        override fun onAuth(authResult: AuthResult) {
            loadApp()
        }
    }
}
