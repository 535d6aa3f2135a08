/*
 * Opens a web app from a home-screen shortcut. The launch intent carries an app id, a presenter
 * resolves it, and the activity switches between an error panel and a browser fragment. onCreate
 * builds the presenter and wires the retry button before calling start, and onDestroy tears the
 * presenter down. The presenter drives the screen through the ShortcutView callbacks: hideError on
 * each attempt, requireAuth and showError when logged out or on failure, and showApplication on
 * success.
 */
package com.vk.superapp.browser.internal.ui.shortcats

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.vk.core.extensions.gone
import com.vk.core.extensions.visible
import com.vk.superapp.api.dto.app.ResolvingResult
import com.vk.superapp.api.dto.app.WebApiApplication
import com.vk.superapp.bridges.SuperappBridgeEvent
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.browser.BrowserIds
import com.vk.superapp.browser.BrowserLayouts
import com.vk.superapp.browser.ui.VkBrowserFragment
import com.vk.superapp.core.ui.component.BaseActivity
import com.vk.superapp.core.utils.WebLogger

class ShortcutActivity : BaseActivity(), ShortcutView {
    private lateinit var presenter: ShortcutPresenterContract
    private lateinit var errorContainer: ViewGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and setContentView so that the inflated layout
        // picks it up.
        setTheme(SuperappBridges.themeProvider().themeFor(SuperappBridges.theme()))
        super.onCreate(savedInstanceState)

        setContentView(BrowserLayouts.activity_shortcut)

        // Without an app id the activity closes at once. Returning here leaves presenter
        // uninitialized, which is why onDestroy checks isInitialized.
        if (!intent.hasExtra("app_id")) {
            WebLogger.logError("App id is required param!")
            finish()
            return
        }

        presenter = ShortcutPresenter(this, intent.getLongExtra("app_id", -1))

        errorContainer = findViewById(BrowserIds.error)
        findViewById<View>(BrowserIds.retry_button).setOnClickListener {
            presenter.retry()
        }

        presenter.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::presenter.isInitialized) presenter.destroy()
    }

    override fun requireAuth(appId: Long) {
        SuperappBridges.auth().sendEvent(this, "ShortcutAuth", SuperappBridgeEvent.AuthRequired(appId))
    }

    override fun hideError() {
        errorContainer.gone()
    }

    override fun showApplication(resolvingResult: ResolvingResult) {
        // The fragment is added only when the container is empty. A second successful load, from
        // retry or a later auth callback, or a load after the fragment manager restored the
        // fragment on recreation, therefore does not stack another browser.
        if (supportFragmentManager.findFragmentById(BrowserIds.fragment_container) == null) {
            supportFragmentManager.beginTransaction()
                .add(
                    BrowserIds.fragment_container,
                    VkBrowserFragment.newInstance(
                        app = resolvingResult.application(),
                        url = resolvingResult.launchParams().url(),
                        ref = intent?.getStringExtra("ref")
                    ),
                    "shortcut_open"
                ).commit()
        }
    }

    override fun showError() {
        errorContainer.visible()
    }

    companion object {
        /**
         * The intent carries only the app id, so a caller that wants the "ref" read in
         * showApplication must add it. FLAG_ACTIVITY_NEW_TASK lets the activity start from a
         * non-activity context.
         */
        fun createIntent(context: Context, app: WebApiApplication): Intent {
            return Intent(context, ShortcutActivity::class.java)
                .putExtra("app_id", app.id)
                .setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
}
