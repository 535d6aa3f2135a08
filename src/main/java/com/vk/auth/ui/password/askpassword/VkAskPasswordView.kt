/*
 * Shows the ask-password screen: an inflated layout with the user's name, masked phone, avatar and
 * a password field, driven by a VkAskPasswordPresenter that it builds in init. Clicks go from the
 * view to the presenter: submit, the alternative icon and the not-my-account sheet choices. The
 * presenter calls back through the AskPasswordViewContract methods to toggle loading, errors and
 * user info. The presenter listens only while the view is attached to a window, and
 * setAskPasswordData must be called to give it the data for the flow.
 */
package com.vk.auth.ui.password.askpassword

import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentActivity

import com.vk.auth.base.EventDelegate
import com.vk.auth.client.R
import com.vk.auth.commonerror.delegate.CommonApiErrorViewDelegate
import com.vk.auth.commonerror.delegate.DefaultCommonApiErrorViewDelegate
import com.vk.auth.ui.VkAuthPasswordView
import com.vk.auth.ui.VkLoadingButton
import com.vk.auth.utils.AuthImages
import com.vk.auth.utils.VkPhoneFormatUtils
import com.vk.core.extensions.gone
import com.vk.core.extensions.resolveColor
import com.vk.core.extensions.show
import com.vk.core.extensions.showIf
import com.vk.core.icons.sak.generated.AuthIcons
import com.vk.core.ui.bottomsheet.ModalBottomSheet
import com.vk.core.ui.bottomsheet.contract.ModalBottomSheetListener
import com.vk.core.ui.image.VKImageController
import com.vk.core.ui.themes.VKPlaceholderView
import com.vk.stat.sak.scheme.SchemeStatSak
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.ext.applyStyle

open class VkAskPasswordView @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(com.vk.superapp.utils.styledContext(ctx), attrs, defStyle), AskPasswordViewContract {

    private val presenter: VkAskPasswordPresenter
    private val nameView: TextView
    private val phoneView: TextView
    private val descriptionView: TextView
    private val passwordView: VkAuthPasswordView
    private val imageController: VKImageController<View>
    private val notMyAccountView: View
    private val errorView: TextView
    private val nextButton: VkLoadingButton
    private val userGroup: Group

    init {
        // Inflating comes first because every findViewById below reads from the views it adds to
        // this layout.
        LayoutInflater.from(context).inflate(R.layout.ask_password_view, this, true)
        // Walk up the context wrappers to the hosting FragmentActivity
        var activityContext: Context = context
        while (activityContext !is FragmentActivity && activityContext is ContextWrapper) {
            activityContext = activityContext.baseContext
        }
        // If no FragmentActivity is found up the chain, the !! throws, so this view can only be
        // built inside one.
        val activity = (activityContext as? FragmentActivity)!!
        // The hosting activity must also implement AskPasswordRouter, or this cast throws while
        // the view is built.
        presenter = VkAskPasswordPresenter(context, this, activity as AskPasswordRouter)
        nameView = findViewById(R.id.name)
        phoneView = findViewById(R.id.phone)
        descriptionView = findViewById(R.id.description)
        errorView = findViewById(R.id.error_view)
        passwordView = findViewById(R.id.password_container)
        // Clicks on the password field's end icon go to the presenter's alternative action.
        passwordView.setEndIconClickListener({ presenter.onAlternativeClick() }, true)
        imageController = SuperappBridges.imageControllerFactory().factory().create(context)
        val placeholderView = findViewById<VKPlaceholderView>(R.id.avatar)
        // The placeholder in the layout gives way to the image controller's view, which
        // showUserInfo later fills with the avatar.
        placeholderView.replaceWith(imageController.getView())

        notMyAccountView = findViewById(R.id.not_my_account)
        notMyAccountView.setOnClickListener { showNotMyAccountSheet() }
        nextButton = findViewById(R.id.next)
        // The password is read at click time, so each press sends the current field contents.
        nextButton.setOnClickListener({ presenter.submitPassword(passwordView.getPassword()) })
        userGroup = findViewById(R.id.user_group)
    }

    override fun showLoading() {
        nextButton.setLoading(true)
    }

    override fun hideLoading() {
        nextButton.setLoading(false)
    }

    override fun showToast(text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * The error text and the password's error background go together, and hideError clears both.
     */
    override fun showError(text: String) {
        errorView.text = text
        errorView.show()
        passwordView.setPasswordBackgroundId(R.drawable.password_error_background)
    }

    override fun hideError() {
        errorView.gone()
        passwordView.setPasswordBackgroundId(null)
    }

    override fun getCommonErrorDelegate(): CommonApiErrorViewDelegate {
        return DefaultCommonApiErrorViewDelegate(context)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter.startListening()
    }

    /**
     * finishFlow runs before super, so the presenter is stopped while the view is still attached;
     * startListening in onAttachedToWindow pairs with it on each attach.
     */
    override fun onDetachedFromWindow() {
        presenter.finishFlow()
        super.onDetachedFromWindow()
    }

    override fun showUserInfo(name: String?, phone: String?, avatar: String?, showNotMyAccount: Boolean) {
        nameView.text = name
        // The phone is shown only in the form maskWithDots returns.
        phoneView.text = VkPhoneFormatUtils.maskWithDots(phone)
        imageController.load(avatar, AuthImages.loadImage(context))
        userGroup.show()
        notMyAccountView.showIf(showNotMyAccount)
    }

    override fun hideUserInfo() {
        userGroup.gone()
        notMyAccountView.gone()
    }

    override fun showNotMyAccountSheet() {
        val warningIcon = AppCompatResources.getDrawable(context, AuthIcons.warning)?.apply {
            mutate()
            setTint(context.resolveColor(R.color.icon_tint))
        }

        // The one EventDelegate goes to both the sheet builder and the listener, so onClose is
        // reported whichever button is pressed.
        val eventDelegate = EventDelegate(screen = SchemeStatSak.EventScreen.PARTIAL_EXPAND_HAVE_ACCOUNT, true)
        val listener = ModalBottomSheetListener { which ->
            eventDelegate.onClose()
            when (which) {
                // The negative button leads to password recovery and the positive one closes the
                // flow; any other value does nothing besides onClose.
                DialogInterface.BUTTON_NEGATIVE -> {
                    presenter.onForgotPassword()
                }
                DialogInterface.BUTTON_POSITIVE -> {
                    presenter.onCloseClick()
                }
            }
        }

        ModalBottomSheet.Builder(context, eventDelegate)
            .applyStyle()
            .setIcon(warningIcon)
            .setTitle(R.string.not_my_account_title)
            .setPositiveButton(R.string.not_my_account_positive, listener)
            .setNegativeButton(R.string.not_my_account_negative, listener)
            .show("NotMyAccount")
    }

    fun setAskPasswordData(askPasswordData: VkAskPasswordData) {
        presenter.applyAskPasswordData(askPasswordData)

        // Only login data without a user gets the text naming the login; SAT data always has a
        // user and so takes the else branch.
        if (askPasswordData is VkAskPasswordForLoginData && askPasswordData.user == null) {
            val login = askPasswordData.login
            val infoText = context.getString(R.string.ask_password_by_email, login)
            val indexOfLogin = infoText.indexOf(login)

            val stringOnly = SpannableString(infoText)
            val formSpan = ForegroundColorSpan(context.resolveColor(R.color.login_highlight))
            stringOnly.setSpan(formSpan, indexOfLogin, indexOfLogin + login.length, 0)

            descriptionView.text = stringOnly
        } else {
            descriptionView.setText(R.string.ask_password_description)
        }
    }

    // The context that the presenter's errors show in, and the password's visibility
    override val errorContext: Context get() = context

    override fun togglePasswordVisibility() = passwordView.togglePasswordVisibility()
}
