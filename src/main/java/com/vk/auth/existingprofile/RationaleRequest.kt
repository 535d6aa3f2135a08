/*
 * Holds the shared setup of the found-profile screens: subclasses supply the layout and fill their
 * form and user info. onViewCreated binds the title, name and avatar, runs the subclass hooks, and
 * attaches the ExistingProfilePresenter built from the screen data in the arguments. Progress
 * disables the form through setFormEnabled, and teardown calls unregisterObservers before the base
 * cleanup.
 */
package com.vk.auth.existingprofile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.vk.auth.base.BaseAuthFragment2
import com.vk.auth.common.AuthIds
import com.vk.auth.screendata.VkExistingProfileScreenData
import com.vk.core.ui.image.VKImageController
import com.vk.core.ui.themes.VKPlaceholderView
import com.vk.superapp.bridges.SuperappBridges

/**
 * The base of the screens that show the profile found for a sign-up's login: the avatar, name and
 * title over the screen's own form ([layoutId], set up by [setupViews]). Continue signs in through
 * the presenter; "forgot password" shows only while the restore is offered.
 */
abstract class RationaleRequest : BaseAuthFragment2<ExistingProfilePresenter>(), ExistingProfileView {

    protected var scrollContainer: NestedScrollView? = null
    /**
     * Set in onViewCreated; reading these earlier throws.
     */
    protected lateinit var titleView: TextView
    protected lateinit var nameView: TextView
    protected lateinit var avatarView: VKImageController<View>

    /**
     * Read from the arguments on every access; missing arguments or missing data throw.
     */
    protected val screenData: VkExistingProfileScreenData
        get() = requireNotNull(requireArguments().getParcelable(KEY_SCREEN_DATA))

    abstract val layoutId: Int

    override fun createPresenter(savedInstanceState: Bundle?) = ExistingProfilePresenter(screenData)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        createView(inflater, container, layoutId)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleView = view.findViewById(AuthIds.title)
        nameView = view.findViewById(AuthIds.profile_name)
        avatarView = SuperappBridges.getImageBridge().getImageControllerFactory().create(view.context)
        // The layout's placeholder is swapped for the image controller's own view.
        view.findViewById<VKPlaceholderView>(AuthIds.profile_avatar).replaceWith(avatarView.getView())
        // setupViews runs before fillUserInfo, so the subclass's views exist when the user info is
        // filled in.
        setupViews(view, savedInstanceState)
        fillUserInfo()
        view.findViewById<View>(AuthIds.continue_btn).setOnClickListener { presenter.performAuth() }
        presenter.attachView(this)
    }

    protected abstract fun setupViews(view: View, savedInstanceState: Bundle?)

    protected abstract fun fillUserInfo()

    /** The form takes input only while no request runs. */
    protected open fun setFormEnabled(enabled: Boolean) = Unit

    protected abstract fun unregisterObservers()

    override fun showProgress(show: Boolean) {
        super.showProgress(show)
        // While progress shows, the form is disabled; it is enabled again when progress hides.
        setFormEnabled(!show)
    }

    override fun setRestoreEnabled(enabled: Boolean) {
        // Without a view this does nothing.
        view?.findViewById<View>(AuthIds.forget_password)?.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        // Subclass observers are removed while the views still exist.
        unregisterObservers()
        super.onDestroyView()
    }

    companion object {
        private const val KEY_SCREEN_DATA = "screenData"

        fun createArgs(screenData: VkExistingProfileScreenData) = Bundle(1).apply { putParcelable(KEY_SCREEN_DATA, screenData) }
    }
}
