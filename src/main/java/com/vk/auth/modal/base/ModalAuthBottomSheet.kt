/*
 * Shows a bottom-sheet dialog that asks the user to confirm a login, often one started by QR code,
 * and lets them choose which stored account to use. onCreateDialog inflates the layout, assigns
 * every view field, and picks one of several layouts from a feature-toggle experiment. It then
 * creates the presenter from the subclass and hands it authInfo. After that the presenter drives
 * the sheet through render and the other view methods. Clicks, and account picks from the
 * multi-account switcher, update userId and send it to the presenter. Dismissing the sheet also
 * finishes the host activity when that activity is a ModalAuthHostActivity.
 */
package com.vk.auth.modal.base

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pnikosis.materialishprogress.ProgressWheel
import com.vk.auth.common.R
import com.vk.auth.internal.AuthLibBridge
import com.vk.auth.terms.TermsCallbacks
import com.vk.auth.ui.consent.ConsentScreenInfo
import com.vk.auth.terms.TermsControllerNew
import com.vk.auth.ui.VkAuthToolbar
import com.vk.auth.ui.VkLoadingButton
import com.vk.auth.ui.consent.VkConsentScreenBottomSheetFragment
import com.vk.auth.ui.multiaccount.VkMultiAccountSelectorView
import com.vk.auth.utils.AuthPictureProvider
import com.vk.auth.utils.VkPhoneFormatUtils
import com.vk.core.extensions.resolveColor
import com.vk.core.extensions.setGone
import com.vk.core.extensions.setInvisible
import com.vk.core.extensions.setMarginTop
import com.vk.core.extensions.setTextOrHide
import com.vk.core.extensions.setVisible
import com.vk.core.ui.bottomsheet.ModalBottomSheet
import com.vk.core.ui.image.VKImageController
import com.vk.core.ui.image.view
import com.vk.core.ui.themes.VKPlaceholderView
import com.vk.core.util.Screen
import com.vk.core.util.createLazy
import com.vk.di.DiResolver
import com.vk.di.api.ApiContext
import com.vk.di.context.diContext
import com.vk.dto.common.id.UserId
import com.vk.palette.PaletteHelper
import com.vk.registration.funnels.RegistrationFunnel2
import com.vk.stat.sak.scheme.SchemeStatSak
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.bridges.superappLinksBridge
import com.vk.superapp.core.ui.component.FragmentLifecycleComponent
import com.vk.superapp.multiaccount.api.MultiAccountData2
import com.vk.superapp.multiaccount.api.MultiAccountDi
import com.vk.superapp.multiaccount.api.MultiAccountEntryPoint
import com.vk.superapp.multiaccount.api.MultiAccountSwitcher
import com.vk.superapp.multiaccount.api.MultiAccountUser
import com.vk.superapp.multiaccount.api.SwitcherActionCallback
import com.vk.superapp.multiaccount.api.SwitcherLaunchMode
import com.vk.superapp.sessionmanagment.api.domain.di.SessionDi
import com.vk.superapp.sessionmanagment.api.domain.repository.SessionRepository
import com.vk.toggle.anonymous.SakFeatures

/**
 * Subclasses supply the title resource, the auth info and the presenter factory; the created
 * presenter is stored under the wider ModalAuthContract<*> type, so this class calls only contract
 * methods on it.
 */
abstract class ModalAuthBottomSheet<P : ModalAuthContract<*>> : ModalBottomSheet(), ModalAuthView, RegistrationFunnel2,
    ApiContext {

    companion object

    /**
     * Each of these three dependencies is resolved from the DI component on first access, not when
     * the class loads.
     */
    private val multiAccountSwitcher: MultiAccountSwitcher by createLazy {
        DiResolver.getComponent(diContext(), MultiAccountDi::class.java).multiAccountSwitcher()
    }

    private val sessionRepository: SessionRepository by createLazy {
        DiResolver.getComponent(diContext(), SessionDi::class.java).sessionRepository()
    }

    private val multiAccountData: MultiAccountData2 by createLazy {
        DiResolver.getComponent(diContext(), MultiAccountDi::class.java).multiAccountData()
    }

    /**
     * Read while the fragment is being constructed, so the lazy sessionRepository declared above
     * must already exist; moving this line above that delegate would break construction. An account
     * picked in the switcher replaces it.
     */
    private var userId: UserId = sessionRepository.getUserId()

    /**
     * Every lateinit field below is assigned in onCreateDialog, so calling render or a click
     * handler before that throws UninitializedPropertyAccessException.
     */
    protected lateinit var avatarController: VKImageController<View>
    private lateinit var toolbar: VkAuthToolbar
    private lateinit var btnTitle: TextView
    private lateinit var selector: VkMultiAccountSelectorView
    private lateinit var container: LinearLayout
    private lateinit var continueButton: VkLoadingButton
    private lateinit var changeAccountButton: VkLoadingButton
    protected lateinit var btnSubtitle: TextView
    protected lateinit var titleText: TextView
    protected lateinit var avatarView: VKPlaceholderView
    private lateinit var legalNotes: TextView
    protected lateinit var presenter: ModalAuthContract<*>
    private lateinit var button: ConstraintLayout
    private lateinit var scopesAdapter: ConsentScopesAdapter
    private lateinit var scopesList: RecyclerView
    /**
     * Avatar styling: a circle with a half-pixel border whose color comes from the sheet's theme;
     * built in onCreateDialog and reused for each avatar load in render.
     */
    protected lateinit var endIconImageParams: VKImageController.ImageParams
    private lateinit var progressWheel: ProgressWheel
    private lateinit var attentionViewText: TextView
    private lateinit var attentionView: ConstraintLayout
    private lateinit var termsMore: LinearLayout

    /**
     * Resolved with getString and set as the sheet's title text.
     */
    abstract val titleRes: Int

    /**
     * Passed to the presenter once at dialog creation; showConsentInfo and showConsentScreen also
     * read its logoutData and consentScreenInfo.
     */
    abstract val authInfo: ModalAuthInfo

    abstract fun createPresenter(context: Context, view: ModalAuthView): P

    /**
     * Uses requireContext, so reading it while the fragment is detached throws
     * IllegalStateException.
     */
    override val router: Context get() = requireContext()

    /**
     * Opens the privacy-policy and user-agreement links that the auth model returns, through the
     * superapp links bridge, using the current context.
     */
    private val termsCallbacks = object : TermsCallbacks {
        private var isHidden: Boolean = true

        override fun onPrivacyClick() {
            val uri = Uri.parse(AuthLibBridge.authModel.getPrivacyPolicyLink(""))
            superappLinksBridge().openUrl(requireContext(), uri)
        }

        override fun onTermsClick() {
            val uri = Uri.parse(AuthLibBridge.authModel.getUserAgreementLink(""))
            superappLinksBridge().openUrl(requireContext(), uri)
        }
    }

    /**
     * Evaluated once at construction: true only when exactly one account is stored, so it stays
     * the same after later account changes. With zero or two or more accounts, the multi-account
     * attention background and the change-account button are used.
     */
    private val singleAccount = multiAccountData.users().size == 1

    /**
     * Linear scan for the account matching the current userId, with the first match winning. If
     * the session user is not in the stored list, it falls back to NORMAL.
     */
    private fun resolveSelectedUserType(): SelectedQrUserType {
        for (account in multiAccountData.users()) {
            if (account.userId == userId) return account.userType()
        }
        return SelectedQrUserType.NORMAL
    }

    /**
     * The map sheet is marked as a warning only when this screen's eventScreen is the QR
     * confirmation-request screen.
     */
    override fun showQrMap(ipAddress: String, locationName: String, mapUrl: String, authId: String, appId: String) {
        val isWarningEvent =
            eventScreen == SchemeStatSak.EventScreen.QR_CODE_ASK_CONFIRM
        QrMapSheets.newInstance(ipAddress, locationName, mapUrl, isWarningEvent, authId, appId)
            .show(requireActivity().supportFragmentManager, "qr_map_bottom_sheet")
    }

    /**
     * Account picks in the selector go straight to the presenter's onAccountSelected, not through
     * onUserSelected.
     */
    override fun bindUserSelector() {
        selector.showAccountSwitcher(presenter::onAccountSelected)
    }

    override fun getTheme(): Int = R.style.VkModalAuthBottomSheetTheme

    /**
     * Only the stored id changes; the next QR-login or continue click sends the new userId and its
     * resolved type.
     */
    override fun onUserSelected(selectedUser: MultiAccountUser) {
        userId = selectedUser.userId
    }

    private fun onSelectorClick(view: View) {
        // The selector and the change-account button both open the switcher.
        presenter.onMultiAccountSwitcherToggled(true)
    }

    /**
     * BUTTON variant: the selector is dropped and the continue button hidden, so the QR login
     * button stays the main action. With exactly one account, no change-account button is shown at
     * all.
     */
    private fun setupChangeAccountButton() {
        container.removeView(selector)
        continueButton.setGone()
        if (!singleAccount) {
            changeAccountButton.setVisible()
            changeAccountButton.setOnClickListener(::onChangeAccountClick)
            attentionView.setBackgroundResource(R.drawable.vk_modal_auth_attention_multiaccount_bg)
        }
    }

    /**
     * Each view is looked up in the inflated layout and assigned before super.onCreateDialog,
     * because setCustomView must hold the content when the base class builds the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        FragmentLifecycleComponent(this)
        // Inflating through a ContextThemeWrapper with this sheet's theme lets the theme
        // attributes resolved below (border, link and domain colors) come from
        // VkModalAuthBottomSheetTheme.
        val view = LayoutInflater.from(ContextThemeWrapper(requireContext(), theme))
            .inflate(R.layout.vk_modal_auth_bottom_sheet, null, false)
        setCustomView(view, true)

        endIconImageParams = VKImageController.ImageParams(
            isCircle = true,
            borderWidth = 0.5f,
            borderColor = view.context.resolveColor(R.attr.vk_modal_auth_avatar_border_color)
        )

        avatarController = SuperappBridges.imageBridge().controllerFactory().create(view.context)

        toolbar = view.findViewById(R.id.toolbar)
        btnTitle = view.findViewById(R.id.qr_login_btn_first_line)
        btnSubtitle = view.findViewById(R.id.qr_login_btn_second_line)
        titleText = view.findViewById<TextView>(R.id.title).apply {
            text = getString(titleRes)
        }
        attentionView = view.findViewById(R.id.modal_auth_attention_view)
        attentionViewText = view.findViewById(R.id.vk_modal_auth_text)
        avatarView = view.findViewById(R.id.qr_btn_end_icon)
        legalNotes = view.findViewById(R.id.vk_terms)
        termsMore = view.findViewById<LinearLayout>(R.id.vk_terms_more).apply {
            setOnClickListener(::onTermsMoreClick)
        }
        button = view.findViewById(R.id.qr_login_btn_content)
        progressWheel = view.findViewById(R.id.qr_btn_progress_wheel)

        selector = view.findViewById<VkMultiAccountSelectorView>(R.id.selector).apply {
            setOnClickListener(::onSelectorClick)
        }

        container = view.findViewById(R.id.container)
        continueButton = view.findViewById(R.id.continue_button)
        changeAccountButton = view.findViewById(R.id.change_account_button)

        // The experiment value is read only when the toggle is enabled; a null or unrecognised
        // value lands in the else branch, which acts like the disabled case.
        val qrAccountSelectionFeature = SakFeatures.Type.FEATURE_VKC_QR_ACCOUNT_SELECTION
        val qrSelectAccountExpToggle = SakFeatures.toggleManager().getToggle(qrAccountSelectionFeature)
        if (qrAccountSelectionFeature.isEnabled()) {
            val experiment = qrSelectAccountExpToggle;
            val value = experiment?.value()
            val valueEnum = MultiAccountInQrExperimentType.fromValue(value);
            when (valueEnum) {
                // DROP_DOWN_TOP: removing and re-adding attentionView moves it to the end of the
                // container with a 6dp top margin, leaving the selector above it. The QR button is
                // replaced by the continue button.
                MultiAccountInQrExperimentType.DROP_DOWN_TOP -> {
                    selector.setVisible()
                    container.removeView(attentionView)
                    attentionView.setMarginTop(Screen.dp(6))
                    container.addView(attentionView)
                    selector.setMarginTop(Screen.dp(14))
                    button.setGone()
                    continueButton.setVisible()
                    if (!singleAccount) {
                        attentionView.setBackgroundResource(R.drawable.vk_modal_auth_attention_multiaccount_bg)
                    }
                }
                // DROP_DOWN_BOTTOM: the selector is moved to the end of the container with a 4dp
                // margin instead; the button swap is the same as in the top variant.
                MultiAccountInQrExperimentType.DROP_DOWN_BOTTOM -> {
                    container.removeView(selector)
                    selector.setMarginTop(Screen.dp(4))
                    container.addView(selector)
                    selector.setVisible()
                    button.setGone()
                    continueButton.setVisible()
                    if (!singleAccount) {
                        attentionView.setBackgroundResource(R.drawable.vk_modal_auth_attention_multiaccount_bg)
                    }
                }
                MultiAccountInQrExperimentType.BUTTON -> {
                    setupChangeAccountButton()
                }
                else -> {
                    attentionView.setBackgroundResource(R.drawable.vk_modal_auth_attention_bg)
                    termsMore.setGone()
                }
            }
        } else {
            attentionView.setBackgroundResource(R.drawable.vk_modal_auth_attention_bg)
            termsMore.setGone()
        }

        // The controller is given the legal-notes view, termsCallbacks and the theme's link color.
        // The continue label is passed at construction and set again through setActionButtonText.
        val tc = TermsControllerNew(
            termsCallbacks,
            legalNotes,
            getString(R.string.vk_auth_account_continue),
            false,
            view.context.resolveColor(R.attr.vk_modal_auth_terms_link_color)
        )
        tc.setActionButtonText(getString(R.string.vk_auth_account_continue))

        toolbar.setPicture(AuthPictureProvider.getToolbarPicture(requireContext()))
        // The vertical list of consent scopes starts empty; render fills it on ContentState and
        // clears it on LoadingState.
        scopesList = view.findViewById<RecyclerView>(R.id.consent_items).apply {
            scopesAdapter = ConsentScopesAdapter()
            layoutManager = LinearLayoutManager(this@ModalAuthBottomSheet.context, RecyclerView.VERTICAL, false)
            adapter = scopesAdapter
            visibility = View.VISIBLE
        }

        // The presenter is created only after every view field is assigned, since the view methods
        // it calls touch those fields.
        presenter = createPresenter(requireContext(), this)
        presenter.showModalAuthInfo(authInfo)

        button.setOnClickListener(::onQrLoginClick)
        continueButton.setOnClickListener(::onContinueButtonClick)

        return super.onCreateDialog(savedInstanceState)
    }

    /**
     * The presenter is told about destruction after the fragment's own teardown has run.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    override fun render(state: ModalAuthViewState) {
        when (state) {
            is ModalAuthViewState.ErrorState -> {
                continueButton.setLoading(false)
                progressWheel.setInvisible()
                avatarController.view.setVisible()
            }
            is ModalAuthViewState.LoadingState -> {
                // The avatar is made invisible rather than gone, so the wheel takes its place
                // without shifting the layout, and old scopes are dropped.
                progressWheel.setVisible()
                avatarController.view.setInvisible()
                scopesAdapter.clearItems()
            }
            is ModalAuthViewState.ContentState -> {
                scopesAdapter.setItems(state.scopes)
                // A null or empty name gives the generic continue label; any other name is
                // formatted into the continue-as label.
                btnTitle.text = state.userName.let {
                    if (it.isNullOrEmpty()) {
                        getString(R.string.vk_auth_account_continue)
                    } else {
                        getString(R.string.vk_auth_account_continue_as, it)
                    }
                }
                btnSubtitle.setTextOrHide(VkPhoneFormatUtils.formatPhone(requireContext(), state.phone))
                avatarController.load(state.avatarUrl, endIconImageParams)
                progressWheel.setInvisible()
                // The placeholder view is replaced by the image controller's view, which then
                // stays visible until the next loading or error state.
                avatarView.replaceWith(avatarController.view)
                avatarController.view.setVisible()
                // A non-blank domain shows the attention banner with the domain colored; a null or
                // blank domain hides it. The span start assumes the formatted text ends with the
                // domain. For example, a 30-character text ending in an 11-character domain colors
                // characters 19 to 30.
                state.domain?.takeIf(String::isNotBlank)?.let { multiAccountWarningText ->
                    attentionView.setVisible()
                    val fullText = getString(R.string.vk_modal_auth_attention_text, multiAccountWarningText)
                    val spannableWarnText = SpannableStringBuilder()
                        .append(fullText)
                    spannableWarnText.setSpan(
                        ForegroundColorSpan(attentionViewText.context.resolveColor(R.attr.vk_modal_auth_attention_domain_color)),
                        fullText.length - multiAccountWarningText.length,
                        spannableWarnText.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    attentionViewText.text = spannableWarnText
                } ?: attentionView.setGone()
            }
        }
    }

    /**
     * Uses the deprecated fragmentManager property, the manager this fragment is attached to; when
     * it is null, nothing is shown. The callback overrides no method.
     */
    @Suppress("DEPRECATION")
    override fun openAccountSwitcher() {
        val callback = object : SwitcherActionCallback {}
        val fragmentManager = this.fragmentManager
        if (fragmentManager != null) {
            multiAccountSwitcher.show(
                fragmentManager,
                MultiAccountEntryPoint.Unknown(),
                SwitcherLaunchMode.SwitcherCallbackMode(callback))
        }
    }

    /**
     * Cancelling the sheet closes it through closeSheet.
     */
    override fun onCancel() {
        closeSheet()
    }

    /**
     * Finishes the activity only when it is the dedicated ModalAuthHostActivity; a sheet shown
     * over any other activity leaves that activity running.
     */
    protected fun finishHostActivity() {
        if (isHostActivity()) {
            requireActivity().finish()
        }
    }

    protected fun isHostActivity(): Boolean = activity is ModalAuthHostActivity

    /**
     * Every dismissal, including cancel and programmatic dismiss, runs finishHostActivity.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        finishHostActivity()
    }

    /**
     * Sends the currently selected userId with its type, as looked up in resolveSelectedUserType.
     */
    private fun onQrLoginClick(v: View?) {
        presenter.onQrUserTypeSelected(userId, resolveSelectedUserType())
    }

    private fun onTermsMoreClick(v: View?) {
        showConsentScreen()
    }

    /**
     * The loading state is set before the presenter call and is cleared only by an ErrorState
     * render.
     */
    private fun onContinueButtonClick(v: View?) {
        continueButton.setLoading(true)
        presenter.onQrUserTypeSelected(userId, resolveSelectedUserType())
    }

    private fun onChangeAccountClick(v: View?) {
        presenter.onMultiAccountSwitcherToggled(true)
    }

    /**
     * Joins the non-null parts with newlines in a fixed order. For example, a null userName with
     * appName "A", location "L" and text "T" gives "A\nL\nT". The result is shown as a consent
     * screen with no scope list.
     */
    override fun showConsentInfo(userName: String?, location: String, avatar: String?, appName: String?, consentText: String) {
        val text = listOfNotNull(userName, appName, location, consentText).joinToString("\n")
        VkConsentScreenBottomSheetFragment.newInstance(ConsentScreenInfo(null, text, emptyList()), authInfo.logoutData)
            .show(requireActivity().supportFragmentManager, "consentFragment")
    }

    /**
     * Reached from the more-terms link or from the presenter; a null consentScreenInfo throws
     * IllegalStateException with the message below.
     */
    override fun showConsentScreen() {
        val info = authInfo
        val consentScreenInfo = checkNotNull(info.consentScreenInfo) {
            "Modal Auth: ConsentScreenInfo must not be null"
        }
        VkConsentScreenBottomSheetFragment
            .newInstance(consentScreenInfo, info.logoutData)
            .show(requireActivity().supportFragmentManager, "consentFragment")
    }
}
