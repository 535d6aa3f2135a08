/*
 * Drives a modal that confirms a QR-code login. showModalAuthInfo must run first: it turns a
 * ModalAuthInfo into a ContentState with display rows, stores it and renders it. That stored state
 * later supplies the token, session id and step index for every user action. Choosing a user type
 * either starts allowAuth for normal users or shows an alert for other types. allowAuth renders
 * loading, calls the auth API, observes on the main thread, and passes success to the subclass's
 * handleAuthResult or errors to a retry/dismiss dialog. Pending requests are disposed in
 * onDestroy.
 */
package com.vk.auth.modal.base

import android.content.Context
import com.vk.auth.common.R
import com.vk.auth.commonerror.handler.CommonErrorHandler
import com.vk.auth.commonerror.handler.DefaultCommonErrorHandler
import com.vk.auth.commonerror.utils.subscribeWithCommonError
import com.vk.core.extensions.addTo
import com.vk.core.icons.sak.generated.AuthIcons
import com.vk.dto.common.id.UserId
import com.vk.registration.funnels.RegistrationFunnel
import com.vk.registration.funnels.RegistrationFunnelScreenProvider
import com.vk.stat.sak.scheme.SchemeStatSak
import com.vk.superapp.api.dto.qr.QrAuthResult
import com.vk.superapp.bridges.superappApi
import com.vk.superapp.multiaccount.api.MultiAccountUser
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable

abstract class ModalAuthPresenter<V>(
    private val context: Context,
    private val view: V,
) : ModalAuthContract<V> where V : ModalAuthView, V : RegistrationFunnelScreenProvider {

    /**
     * Shared with subclasses; its answer is passed to the funnel confirm event and to the error
     * dialog, so both reflect whether account selection is offered.
     */
    protected val qrExperimentHelper = QrExperimentHelper()

    /**
     * Assigned only in showModalAuthInfo; any handler that reads it before then throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var state: ModalAuthViewState.ContentState

    /**
     * Built on first use, which is the first allowAuth call, so view.router is not read until a
     * request is made.
     */
    private val errorHandler: CommonErrorHandler by lazy {
        DefaultCommonErrorHandler.create(view.router)
    }

    /**
     * Holds the allowAuth subscriptions so onDestroy can cancel requests still in flight.
     */
    private val compositeDisposable = CompositeDisposable()

    private fun selectIcon(isPassport: Boolean): Int {
        if (isPassport) {
            return AuthIcons.partnerServiceIcon
        }
        return AuthIcons.serviceIcon
    }

    /**
     * Rows are added in a fixed order: header, device, location, then terms. For example, a
     * partner auth always yields 3 rows, while a non-partner auth whose consent has two scopes
     * yields 4 rows.
     */
    private fun buildQrAuthItems(info: ModalAuthInfo): List<QrAuthItem> {
        val items = mutableListOf<QrAuthItem>()

        // Header
        items += QrAuthItem.HeaderItem(
            title = context.getString(R.string.vk_qr_auth_service),
            serviceName = info.serviceName,
            description = info.serviceDescription,
            iconId = selectIcon(info.isPartnerAuth)
        )

        // Device (action row, no onClick)
        items += QrAuthItem.ActionItem(
            title = context.getString(R.string.vk_login_confirmation_device),
            value = info.deviceName,
            iconId = AuthIcons.deviceIcon,
        )

        // Location (action row, clickable)
        items += QrAuthItem.ActionItem(
            title = context.getString(R.string.vk_qr_auth_location),
            value = info.location,
            iconId = AuthIcons.locationIcon,
            onClick = {
                view.showConsentInfo(
                    info.userName,
                    info.location,
                    info.authUserAvatar,
                    info.appName,
                    info.consentScreenInfo?.text?.toString().orEmpty()
                )
            },
        )

        // Partner auth never gets a terms row, whatever scopes it carries.
        if (!info.isPartnerAuth) {
            // Terms (clickable, only if scopes not empty)
            val scopes = info.consentScreenInfo?.scopes
            // isNullOrEmpty covers both a missing consentScreenInfo and an empty scope list, and
            // it smart-casts scopes to non-null for the map below.
            if (!scopes.isNullOrEmpty()) {
                items += QrAuthItem.TermsItem(
                    title = context.getString(R.string.vk_connect_terms_more),
                    scopes = scopes.map { it.title },
                    iconId = AuthIcons.termsIcon,
                    onClick = { view.showTermsDetails() },
                )
            }
        }
        return items
    }

    /**
     * Open so subclasses can change how the request is made; the selected user id is sent together
     * with the QR token from the current state.
     */
    open fun allowAuth(selectedUserId: UserId) {
        // Loading is shown before the request and is later replaced by either the subclass's
        // handling or ErrorState.
        view.render(ModalAuthViewState.LoadingState)

        // Results are moved to the main thread because both callbacks render to the view. On a
        // common error the view shows ErrorState, then ModalAuthErrorHandler shows a dialog whose
        // retry and dismiss actions wrap this presenter.
        superappApi.auth.allowAuth(
            qrToken = state.qrToken,
            userId = selectedUserId,
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribeWithCommonError(
                commonErrorHandler = errorHandler,
                onSuccess = { handleAuthResult(it) },
                onCommonError = { error ->
                    view.render(ModalAuthViewState.ErrorState)

                    ModalAuthErrorHandler.handle(
                        context = context,
                        throwable = error.throwable,
                        sessionId = state.sessionId,
                        screen = view.currentScreen,
                        commonError = error,
                        retryAction = RetryAuthAction(this@ModalAuthPresenter),
                        dismissAction = DismissAuthAction(this@ModalAuthPresenter),
                        dialogDescription = R.string.vk_qr_auth_error_description,
                        isAccountSelectionAvailable = qrExperimentHelper.isAccountSelectionAvailable(),
                    )
                }
            ).addTo(compositeDisposable)
    }

    /**
     * Receives a successful QR auth result on the main thread; deciding what follows is left to
     * the subclass.
     */
    abstract fun handleAuthResult(result: QrAuthResult)

    override fun onDestroy() {
        // Once disposed, a CompositeDisposable disposes anything added later right away, so an
        // allowAuth call after this is cancelled at once.
        compositeDisposable.dispose()
    }

    /**
     * Both funnel events are logged before the view switches user; state.stepIndex is passed as
     * the app id.
     */
    override fun onAccountSelected(selectedUser: MultiAccountUser) {
        RegistrationFunnel.trackSwitchAccountTap(state.sessionId, state.stepIndex)
        RegistrationFunnel.trackMultiAccSwitcher(
            authId = state.sessionId,
            currentScreen = view.currentScreen,
            appId = state.stepIndex
        )
        view.onUserSelected(selectedUser)
    }

    override fun onQrUserTypeSelected(
        selectedUserId: UserId,
        selectedUserType: SelectedQrUserType
    ) {
        // The confirm tap is logged for every user type, before branching.
        RegistrationFunnel.trackEntryConfirmTap(
            authId = state.sessionId,
            eventScreen = view.currentScreen,
            appId = state.stepIndex,
            isSelectorAvailable = qrExperimentHelper.isAccountSelectionAvailable()
        )
        // Only NORMAL users reach the auth API; all other types end in an alert or nothing.
        if (selectedUserType == SelectedQrUserType.NORMAL) {
            allowAuth(selectedUserId)
            return
        }

        // For example, DELETED gives vk_qr_auth_user_deleted and ALERT_USER_DELETED. Any type not
        // listed maps to nulls, so no alert is shown and no transition is tracked.
        val (dialogDescription, screen) = when (selectedUserType) {
            SelectedQrUserType.BANNED -> Pair(
                R.string.vk_qr_auth_user_banned,
                SchemeStatSak.EventScreen.ALERT_USER_BLOCKED
            )
            SelectedQrUserType.DELETED -> Pair(
                R.string.vk_qr_auth_user_deleted,
                SchemeStatSak.EventScreen.ALERT_USER_DELETED
            )
            SelectedQrUserType.UNAVAILABLE -> Pair(
                R.string.vk_qr_auth_user_unavailable,
                SchemeStatSak.EventScreen.ALERT_TRY_AGAIN
            )
            else -> Pair(null, null)
        }

        dialogDescription?.let {
            // Both close buttons dismiss the whole modal rather than returning to the user choice.
            ModalAuthErrorHandler.showUserAlert(
                context = context,
                positiveCloseAction = { view.dismiss() },
                negativeCloseAction = { view.dismiss() },
                dialogDescription = it
            )
        }

        screen?.let {
            RegistrationFunnel.trackOtherScreenTransition(
                screenTo = it,
                authId = state.sessionId,
                appId = state.stepIndex
            )
        }
    }

    override fun onMultiAccountSwitcherToggled(expanded: Boolean) {
        // The transition to the switcher screen is logged on both expand and collapse.
        RegistrationFunnel.trackScreenTransition(
            currentScreen = view.currentScreen,
            screenTo = SchemeStatSak.EventScreen.MULTI_ACC_SWITCHER,
            authId = state.sessionId,
            appId = state.stepIndex,
        )
        if (expanded) {
            view.bindUserSelector()
        } else {
            view.hideAccountSwitcher()
        }
    }

    override fun showModalAuthInfo(
        info: ModalAuthInfo
    ) {
        // Replaces any earlier state completely; serviceDescription feeds both ownerName here and
        // the header row's description.
        state = ModalAuthViewState.ContentState(
            title = info.title,
            description = info.subtitle,
            primaryButtonText = info.buttonText,
            items = buildQrAuthItems(info),
            avatarUrl = info.avatarUrl,
            appName = info.appName,
            ownerName = info.serviceDescription,
            sessionId = info.sessionId,
            consentText = info.consentScreenInfo?.text,
            hasMultiAuthSwitcher = info.showSwitcher,
            userName = info.userName, phone = info.login
        )

        view.render(state)
    }
}
