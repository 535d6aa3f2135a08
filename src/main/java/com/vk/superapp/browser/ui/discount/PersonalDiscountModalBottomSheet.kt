/*
 * Shows a bottom sheet that loads a personal discount from an injected provider and then shows one
 * of three view groups: a shimmer while loading, the bound discount, or an error with a retry
 * action. The nested builder inflates the layout, configures the sheet and hands the provider and
 * callback to the new fragment, so the fragment has no data source without it. The positive button
 * asks the store API to fill the balance, and the negative button dismisses. onDismiss reports to
 * the callback from three pieces of shared state: the loaded discount, isConfirmed and isRejected.
 * Every Rx subscription goes into one CompositeDisposable, which is cleared on dismiss.
 */
package com.vk.superapp.browser.ui.discount

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.WindowInsetsCompat
import com.vk.auth.ui.VkLoadingButton
import com.vk.core.extensions.addTo
import com.vk.core.extensions.resolveColor
import com.vk.core.extensions.setOnClickAction
import com.vk.core.ui.bottomsheet.ModalBottomSheet
import com.vk.core.ui.bottomsheet.internal.SheetBehaviorParams
import com.vk.core.ui.image.VKImageController
import com.vk.core.ui.themes.VKPlaceholderView
import com.vk.core.util.Screen
import com.vk.superapp.api.core.SuperappApiCore
import com.vk.superapp.api.dto.personal.BannerType
import com.vk.superapp.api.dto.personal.PersonalDiscount
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.browser.R
import com.vk.superapp.browser.internal.delegates.BrowserPresenter
import com.vk.superapp.browser.internal.ui.banner.PersonalBannerView
import com.vk.superapp.browser.internal.ui.time.StaticTimerView
import com.vk.superapp.core.ui.component.FragmentComponent
import com.vk.superapp.core.utils.WebLogger
import com.vk.superapp.ui.shimmer.Shimmer
import com.vk.superapp.ui.shimmer.ShimmerFrameLayout
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable

class PersonalDiscountModalBottomSheet : ModalBottomSheet() {
    /**
     * A null Single makes loadDiscount do nothing at all, so no state is applied and no callback
     * fires.
     */
    interface DiscountProvider {
        fun getDiscount(): Single<PersonalDiscount>?
    }

    /**
     * onLinkOpened, onBalanceFilled and onCancelled are each invoked after dismiss() is called,
     * not before.
     */
    interface DiscountCallback {
        fun onDiscountLoaded(bannerType: BannerType?)
        fun onLinkOpened(url: String)
        fun onBalanceFilled(url: String, bannerType: BannerType?)
        fun onDismissed(isDismissed: Boolean, result: DialogResult?)
        fun onCancelled()
    }

    /**
     * Selects which of the three view groups applyState makes visible; the other two groups are
     * set to GONE.
     */
    private enum class ContentState {
        CONTENT, PROGRESS, ERROR
    }

    private lateinit var avatarView: VKPlaceholderView
    private lateinit var badgeView: View
    private lateinit var titleView: TextView
    private lateinit var bannerView: PersonalBannerView
    private lateinit var actualTimeView: View
    private lateinit var staticTimerView: StaticTimerView
    private lateinit var positiveView: VkLoadingButton
    private lateinit var negativeView: TextView
    private lateinit var rulesView: TextView
    private lateinit var bottomSpace: View

    private lateinit var progressView: ShimmerFrameLayout
    private lateinit var errorIcon: View
    private lateinit var errorTitle: View
    private lateinit var errorAction: View

    /**
     * Both of these are set only by PersonalDiscountSheetBuilder; while they are null, loading and
     * every callback are skipped.
     */
    private var discountProvider: DiscountProvider? = null
    private var dialogCallback: DiscountCallback? = null

    /**
     * Set on any successful load, including one whose amount is 0 and which is therefore shown as
     * an error.
     */
    private var personalDiscount: PersonalDiscount? = null
    /**
     * Set when the positive button is tapped, before the balance request runs, so it stays true
     * even if that request fails.
     */
    private var isConfirmed: Boolean = false
    private var isRejected: Boolean = false

    private val compositeDisposable = CompositeDisposable()

    /**
     * The views are looked up on the dialog, whose content is the view the builder passed to
     * setView.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        FragmentComponent(this)
        return super.onCreateDialog(savedInstanceState).apply {
            avatarView = findViewById(R.id.personal_discount_user_avatar_view)
            badgeView = findViewById(R.id.personal_discount_badge_view)
            titleView = findViewById(R.id.personal_discount_title_view)
            bannerView = findViewById(R.id.personal_discount_banner_view)
            actualTimeView = findViewById(R.id.personal_discount_actual_time_view)
            staticTimerView = findViewById(R.id.personal_discount_time_view)
            positiveView = findViewById(R.id.personal_discount_positive_view)
            negativeView = findViewById(R.id.personal_discount_negative_view)
            rulesView = findViewById(R.id.personal_discount_rules_view)
            bottomSpace = findViewById(R.id.personal_discount_bottom_space_view)

            // A base alpha of 0 leaves only the highlight band visible. applyState starts and
            // stops the shimmer explicitly, whatever autoStart does.
            progressView = findViewById<ShimmerFrameLayout>(R.id.personal_discount_progress_view).apply {
                setShimmer(
                    Shimmer.ColorBuilder()
                        .setAutoStart(true)
                        .setBaseAlpha(0f)
                        .setBaseColor(context.resolveColor(R.attr.shimmer_base_color))
                        .setHighlightColor(context.resolveColor(R.attr.shimmer_highlight_color))
                        .setHighlightAlpha(1f)
                        .build()
                )
            }
            errorIcon = findViewById(R.id.personal_discount_error_icon)
            errorTitle = findViewById(R.id.personal_discount_error_title)
            errorAction = findViewById(R.id.personal_discount_error_action)

            // Must run after every lateinit above is assigned, because doOnSubscribe calls
            // applyState, which touches all of these views.
            loadDiscount()

            // Retry runs the whole load again, which switches back to the PROGRESS state.
            errorAction.setOnClickAction {
                loadDiscount()
            }
        }
    }

    /**
     * Clearing first drops pending load and fill results so they cannot touch views or fire
     * callbacks after dismissal. Example: loaded and rejected gives isDismissed=false and
     * shouldSendEvent=true; loaded and confirmed gives false and false; loaded with neither button
     * gives true and true; nothing loaded gives false and false.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        compositeDisposable.clear()
        dialogCallback?.onDismissed(
            personalDiscount != null && !isConfirmed && !isRejected,
            DialogResult(
                shouldSendEvent = personalDiscount != null && !isConfirmed,
                bannerType = personalDiscount?.banner?.type
            )
        )
    }

    /**
     * Each call, the first one and each retry, subscribes to a new Single from the provider and
     * adds it to the shared disposable.
     */
    private fun loadDiscount() {
        discountProvider?.getDiscount()
            ?.doOnSubscribe {
                applyState(ContentState.PROGRESS)
            }
            ?.subscribe(
                { discount ->
                    personalDiscount = discount

                    // A zero amount is shown as an error, and onDiscountLoaded is not called for
                    // it, although personalDiscount keeps the value.
                    if (discount.amount != 0) {
                        dialogCallback?.onDiscountLoaded(discount.banner?.type)
                        bindDiscount(discount)
                    } else {
                        applyState(ContentState.ERROR)
                    }
                },
                {
                    applyState(ContentState.ERROR)
                    WebLogger.logThrowable(it)
                }
            )
            ?.addTo(compositeDisposable)
    }

    /**
     * Builds the title from the current user's first name, using an empty string when it is null.
     * The banner's close action dismisses the sheet.
     */
    private fun bindDiscount(discount: PersonalDiscount) {
        val name = SuperappBridges.getCurrentUser().firstName.orEmpty()
        titleView.text = getString(R.string.personal_loyality_title, name)
        discount.banner?.let { banner ->
            bannerView.bind(banner, PersonalBannerView.Source.BOTTOM_SHEET) {
                dismiss()
            }
        }
        staticTimerView.setEndTime(discount.endTime)
        // Must come before the rules handling: CONTENT makes rulesView VISIBLE, and the GONE set
        // below for a missing rules URL would be undone if the order were swapped.
        applyState(ContentState.CONTENT)

        val rules = discount.banner?.rulesUrl

        if (rules == null) {
            rulesView.visibility = View.GONE
        } else {
            rulesView.movementMethod = LinkMovementMethod.getInstance()
            // Replace every link span with one that is drawn without underline
            SpannableString(rulesView.text).apply {
                getSpans(0, length, URLSpan::class.java).forEach { span ->
                    setSpan(object : URLSpan(span.url) {
                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.isUnderlineText = false
                        }
                    }, getSpanStart(span), getSpanEnd(span), 0)
                }
            }.also {
                rulesView.text = it
            }
            // A tap anywhere on the view dismisses the sheet and reports the banner's rulesUrl,
            // not the URL held by a span.
            rulesView.setOnClickAction {
                dismiss()
                dialogCallback?.onLinkOpened(rules)
            }
        }

        // The image controller's view takes the place of the placeholder avatarView, then loads
        // the user's largest photo as a circle, with a placeholder drawable.
        SuperappBridges.getImageBridge().getControllerFactory().create(requireContext()).apply {
            avatarView.replaceWith(getView())
            load(
                discount.user?.photo?.maxSize?.url,
                VKImageController.ImageParams(
                    placeholderId = R.drawable.user_placeholder,
                    isCircle = true,
                )
            )
        }

        // Resets the loading indicator and attaches fresh button actions each time a discount is
        // bound.
        positiveView.setLoading(false)
        positiveView.setOnClickAction(PositiveButtonAction())
        negativeView.setOnClickAction(NegativeButtonAction())
    }

    /**
     * The three lists are rebuilt on each call. progressView is the only member of progressViews,
     * and its shimmer runs only in PROGRESS.
     */
    private fun applyState(state: ContentState) {
        val contentViews = listOf(
            avatarView,
            badgeView,
            titleView,
            bannerView,
            actualTimeView,
            staticTimerView,
            positiveView,
            negativeView,
            rulesView,
            bottomSpace
        )
        val progressViews = listOf(progressView)
        val errorViews = listOf(errorIcon, errorTitle, errorAction)

        when (state) {
            ContentState.CONTENT -> {
                contentViews.forEach { it.visibility = View.VISIBLE }
                progressViews.forEach { it.visibility = View.GONE }
                errorViews.forEach { it.visibility = View.GONE }
                progressView.stopShimmer()
            }

            ContentState.PROGRESS -> {
                contentViews.forEach { it.visibility = View.GONE }
                progressViews.forEach { it.visibility = View.VISIBLE }
                errorViews.forEach { it.visibility = View.GONE }
                progressView.startShimmer()
            }

            ContentState.ERROR -> {
                contentViews.forEach { it.visibility = View.GONE }
                progressViews.forEach { it.visibility = View.GONE }
                errorViews.forEach { it.visibility = View.VISIBLE }
                progressView.stopShimmer()
            }
        }
    }

    /**
     * The request is made for SuperappApiCore's user id. The loading state starts on subscribe,
     * and doFinally turns it off after either success or error. A response with a URL dismisses
     * the sheet and reports it with the banner type. A response without one shows its message as a
     * short toast and leaves the sheet open. Errors are only logged.
     */
    private fun requestFillBalance() {
        SuperappBridges.getApi()
            .getStore()
            .fillBalance(SuperappApiCore.getUserId())
            .doOnSubscribe {
                positiveView.setLoading(true)
            }
            .doFinally {
                stopPositiveLoading()
            }
            .subscribe({ response ->
                val url = response.url
                if (url != null) {
                    dismiss()
                    dialogCallback?.onBalanceFilled(url, personalDiscount?.banner?.type)
                } else {
                    Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show()
                }
            }, WebLogger::logThrowable)
            .addTo(compositeDisposable)
    }

    private fun stopPositiveLoading() {
        positiveView.setLoading(false)
    }

    /**
     * A plain function object, so it can be passed to setOnClickAction. Each tap marks the sheet
     * as confirmed and starts a new fill request.
     */
    private inner class PositiveButtonAction : (View) -> Unit {
        override fun invoke(view: View) {
            isConfirmed = true
            requestFillBalance()
        }
    }

    private inner class NegativeButtonAction : (View) -> Unit {
        override fun invoke(view: View) {
            // Set before dismiss, which runs onDismiss at once and reports the flag.
            isRejected = true
            dismiss()
            // Because this comes after dismiss(), onDismissed has already been reported with
            // isRejected set to true.
            dialogCallback?.onCancelled()
        }
    }

    /**
     * Holds the provider and callback until createModalBottomSheet puts them into the new
     * fragment.
     */
    class PersonalDiscountSheetBuilder(
        context: Context,
        private val delegate: BrowserPresenter,
        private val personalDiscountProvider: DiscountProvider,
        private val dialogCallback: DiscountCallback
    ) : ModalBottomSheet.Builder(context) {
        // Consumes the insets when the app is shown fullscreen in landscape
        private fun adjustInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val isLandscape = Screen.isLandscape(context)
            // Example: fullscreen in landscape returns CONSUMED, so the sheet gets no system
            // insets. Portrait, or a config that is not fullscreen, passes the insets through
            // unchanged.
            return if (delegate.getConfig().isFullscreen() && isLandscape) {
                WindowInsetsCompat.CONSUMED
            } else {
                insets
            }
        }

        /**
         * The sheet skips the collapsed state, has 28 dp corners and is draggable, and
         * setCancelable is passed false. In fullscreen mode the navigation bar is hidden on phones
         * only, not on tablets.
         */
        private fun setupSheet(view: View) = with(this) {
            setView(view)
            setBehaviorParams(SheetBehaviorParams(skipCollapsed = true))
            setBackgroundColor(context.resolveColor(R.attr.sheet_background_color))
            setCancelable(false)
            setDraggable(true)
            setDismissEdgeOffset(0)
            setCornersRadius(Screen.dp(28))
            setOnApplyWindowInsetsListener { view, insets -> adjustInsets(view, insets) }
            if (delegate.getConfig().isFullscreen()) {
                setFullscreen()
                if (!Screen.isTablet(context)) {
                    hideNavigationBar()
                }
            }
        }

        override fun createModalBottomSheet(): ModalBottomSheet {
            // Inflated with no parent. onCreateDialog later finds its child views through the
            // dialog.
            val view = LayoutInflater.from(context).inflate(R.layout.personal_discount_bottom_sheet, null, false)
            setupSheet(view)

            // The nested builder can assign the fragment's private fields directly. The this@
            // labels keep the builder's dialogCallback apart from the fragment's field of the same
            // name.
            return PersonalDiscountModalBottomSheet().apply {
                this@apply.discountProvider = personalDiscountProvider
                this@apply.dialogCallback = this@PersonalDiscountSheetBuilder.dialogCallback
            }
        }
    }

    /**
     * shouldSendEvent is true when a discount was loaded but not confirmed, and bannerType is that
     * discount's banner type, if any.
     */
    class DialogResult(
        val shouldSendEvent: Boolean,
        val bannerType: BannerType?
    )
}
