/*
 * Base fragment for a screen where the user picks one of several accounts from a carousel and
 * continues as that account. onViewCreated finds the carousel, sends selections to the presenter,
 * and routes the carousel's second callback to a remove-account confirmation. It also binds the
 * continue button, builds the loading wrapper, and only then calls setupCarousel for the subclass.
 * The presenter then drives the view through the listener methods. onDestroyView removes the
 * listeners and detaches the presenter before the base class tears the view down.
 */
package com.vk.auth.init.carousel

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.auth.base.BaseAuthFragment2
import com.vk.auth.common.AuthIds
import com.vk.auth.common.AuthLayouts
import com.vk.auth.common.AuthStrings
import com.vk.auth.ui.carousel.UserCarouselView
import com.vk.auth.utils.AuthUtils
import com.vk.core.dialogs.alert.base.VkBaseAlertDialog
import com.vk.core.extensions.setOnClick
import com.vk.superapp.api.dto.auth.UserItem
import com.vk.superapp.bridges.superappUiRouter
import com.vk.superapp.core.ui.LoadingDialog

abstract class BaseProfileCarouselFragment<P : BaseProfileCarouselPresenter<*>> :
    BaseAuthFragment2<P>(),
    CarouselUserListener {

    /**
     * Both lateinit fields are set in onViewCreated; any listener call that reaches them before
     * that throws UninitializedPropertyAccessException.
     */
    protected lateinit var userCarousel: UserCarouselView
    protected lateinit var carouselWrapper: LoadingDialog

    override fun showUsers(
        users: List<UserItem>,
        selectedPosition: Int,
    ) {
        userCarousel.setUsers(users, selectedPosition)
    }

    /**
     * While processing, the carousel stops accepting selections.
     */
    override fun setCarouselLoading(isProcessing: Boolean) {
        userCarousel.setSelectable(!isProcessing)
    }

    override fun showUser(user: UserItem) {
        userCarousel.updateUser(user)
    }

    /**
     * Passed as the first argument to the carousel's initialize; subclasses may override it.
     */
    protected open fun isDefaultEnabled(): Boolean = true

    /**
     * selectedPosition must be a valid index into users, or this throws IndexOutOfBoundsException.
     * For example, with users [A, B] and position 1, the button reads "continue as" followed by
     * B's first name.
     */
    protected open fun updateButtonText(users: List<UserItem>, selectedPosition: Int) {
        continueButton?.text = getString(AuthStrings.continue_as_user, users[selectedPosition].firstName)
    }

    override fun setButtonLoading(isProcessing: Boolean) {
        continueButton?.isEnabled = !isProcessing
    }

    /**
     * Only the button text changes here; the carousel contents are changed by showUsers and
     * showUser.
     */
    override fun updateUsers(users: List<UserItem>, selectedPosition: Int) {
        updateButtonText(users, selectedPosition)
    }

    /**
     * Calls the CarouselUserListener implementation explicitly instead of the one inherited from
     * the base fragment.
     */
    override fun showAlert(title: String?, message: String?) {
        super<CarouselUserListener>.showAlert(title, message)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(AuthLayouts.fragment_profile_carousel, container, false)

    /**
     * Listeners are cleared and the presenter detached before super, so the presenter stops
     * calling into a view that is being destroyed.
     */
    override fun onDestroyView() {
        continueButton?.setOnClickListener(null)
        userCarousel.clearDecoration()
        presenter.detachView()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AuthUtils.prepare(view.context)

        // In this dialog the negative button confirms removal of the user at selectedPosition. The
        // positive button has no listener and only dismisses.
        fun showRemoveDialog(
            users: List<UserItem>,
            selectedPosition: Int,
        ) {
            val context = requireContext()
            VkBaseAlertDialog.Builder(context)
                .setTitle(AuthStrings.remove_account_title)
                .setMessage(AuthStrings.remove_account_message)
                .setNegativeButton(AuthStrings.remove_account_confirm) { _: DialogInterface, _: Int ->
                    presenter.removeUser(users[selectedPosition])
                }
                .setPositiveButton(AuthStrings.remove_account_cancel, null)
                .show()
        }

        // The first callback forwards selections to the presenter; the second opens the remove
        // confirmation for the given position.
        userCarousel = view.findViewById<UserCarouselView>(AuthIds.user_carousel).apply {
            initialize(
                isDefaultEnabled(),
                { users, position ->
                    this@BaseProfileCarouselFragment.presenter.onUserSelected(users, position)
                },
                { users, position ->
                    showRemoveDialog(users, position)
                }
            )
        }

        continueButton?.setOnClick {
            presenter.onContinueClicked()
        }

        val securityBridge = superappUiRouter
        val activity = requireActivity()
        // The platform progress dialog is wrapped in LoadingDialog and kept in carouselWrapper for
        // later use.
        val dialog = securityBridge.createProgressDialog(activity, false)
        carouselWrapper = LoadingDialog(dialog)

        // Called last, so subclasses can rely on userCarousel, the continue button listener and
        // carouselWrapper being ready.
        setupCarousel()
    }

    protected abstract fun setupCarousel()
}
