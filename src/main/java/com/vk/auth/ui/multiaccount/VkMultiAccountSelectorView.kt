/*
 * A layout that shows the current multi-account user's name and info beside an avatar, and can
 * open an account switcher. `init` inflates the layout and swaps the avatar placeholder for the
 * image controller's view. It also turns selection off when the repository holds exactly one user.
 * Window attach and detach are passed to the presenter, which calls back into `setState`.
 * `showAccountSwitcher` walks the context chain to the hosting `FragmentActivity` and shows the
 * switcher in callback mode.
 */
package com.vk.auth.ui.multiaccount

import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.vk.auth.common.R
import com.vk.core.extensions.hide
import com.vk.core.ui.image.VKImageController
import com.vk.core.ui.image.view
import com.vk.core.ui.themes.VKPlaceholderView
import com.vk.core.util.createLazy
import com.vk.di.api.ApiContext
import com.vk.di.context.diContext
import com.vk.di.diComponent
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.multiaccount.api.MultiAccountDi
import com.vk.superapp.multiaccount.api.MultiAccountEntryPoint
import com.vk.superapp.multiaccount.api.MultiAccountUser
import com.vk.superapp.multiaccount.api.SwitcherActionCallback
import com.vk.superapp.multiaccount.api.SwitcherLaunchMode
import com.vk.superapp.utils.applyContextWrapper

class VkMultiAccountSelectorView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(ctx.applyContextWrapper(), attrs, defStyleAttr), MultiAccountSelectorView, ApiContext {

    /**
     * Only `init` changes this value. `SELECTION_DISABLED_MODE` makes `showAccountSwitcher` return
     * without doing anything.
     */
    private var mode = VkMultiAccountSelectorMode.DEFAULT

    private val multiAccountData by lazy {
        diComponent(diContext(), MultiAccountDi::class).multiAccountRepository()
    }

    private val switcher by createLazy {
        diComponent(diContext(), MultiAccountDi::class).multiAccountSwitcher()
    }

    /**
     * Passing `multiAccountData` here forces its lazy DI lookup during construction, before `init`
     * runs.
     */
    private val presenter = VkMultiAccountSelectorPresenter(multiAccountData)

    private val userNameView: TextView
    private val userInfoView: TextView
    private val avatarController: VKImageController<android.view.View>

    init {
        LayoutInflater.from(context).inflate(R.layout.multi_account_selector_view, this, true)

        userNameView = findViewById(R.id.user_name)
        userInfoView = findViewById(R.id.user_info)
        val contentContainer = findViewById<ConstraintLayout>(R.id.user_item_layout)
        val avatarView = findViewById<VKPlaceholderView>(R.id.user_avatar)
        val dropdownArrow = findViewById<AppCompatImageView>(R.id.chevron)

        avatarController = SuperappBridges.imageBridge().controllerFactory().create(context)
        avatarView.replaceWith(avatarController.view)

        // The count is checked once, at construction. With exactly one user the chevron is hidden.
        // With zero or several users it stays visible and selection stays enabled, and later
        // changes to the list are not reflected.
        if (multiAccountData.users().size == 1) {
            mode = VkMultiAccountSelectorMode.SELECTION_DISABLED_MODE
            dropdownArrow.hide()
        }

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each attach to a window starts a new presenter load. `onDetachedFromWindow` cancels it.
        presenter.attach(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter.detach()
    }

    override fun setState(state: MultiAccountSelectorState) {
        userNameView.text = state.user.name
        userInfoView.text = state.user.info
    }

    /**
     * `selectUserIdCallback` receives the user picked in the switcher, through the
     * `SwitcherActionCallback` adapter below.
     */
    fun showAccountSwitcher(selectUserIdCallback: (MultiAccountUser) -> Unit) {
        if (mode == VkMultiAccountSelectorMode.SELECTION_DISABLED_MODE) return

        val callback = object : SwitcherActionCallback {
            override fun onUserSelected(user: MultiAccountUser) = selectUserIdCallback(user)
        }

        // Unwrap the context until the hosting FragmentActivity is reached
        var currentContext: Context = context
        // The loop stops at the first `FragmentActivity`, or at a context that is not a
        // `ContextWrapper`, whichever comes first.
        while (currentContext !is FragmentActivity && currentContext is ContextWrapper) {
            currentContext = currentContext.baseContext
        }
        val activity = currentContext as? FragmentActivity
        // If no `FragmentActivity` is found, the method returns quietly and no switcher is shown.
        val fragmentManager = activity?.supportFragmentManager ?: return

        switcher.show(
            fragmentManager,
            MultiAccountEntryPoint.Unknown(),
            SwitcherLaunchMode.SwitcherCallbackMode(callback)
        )
    }

}
