/*
 * Drives a screen where a logged-in user approves or rejects a pending sign-in identified by code.
 * loadData fetches the request through SuperappBridges and shows either a final status or, while
 * the request waits for confirmation, a header with device, place and time rows. onAllowClick and
 * onDenyClick send the decision through restoreConfirm, which holds network failures back until at
 * least RETRY_DELAY has passed. Every outcome reaches the view as a VkLoginConfirmationStatusType,
 * and onStatusResult acts on it: an error status repeats the same action and anything else closes
 * the view. All subscriptions go into disposables and reach the view only through null-safe calls.
 */
package com.vk.auth.loginconfirmation

import android.content.Context
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.auth.base.BaseAuthPresenter
import com.vk.auth.common.AuthStrings
import com.vk.auth.commonerror.delegate.CommonErrorDelegate
import com.vk.auth.commonerror.uierrors.CommonUiError.UiError
import com.vk.auth.commonerror.utils.subscribeSingleWithCommonError
import com.vk.auth.main.AuthStatSender
import com.vk.auth.utils.ErrorHelper
import com.vk.core.extensions.addTo
import com.vk.core.extensions.capitalizeFirst
import com.vk.superapp.api.dto.restore.VkRestoreConfirmInstantResult
import com.vk.superapp.api.dto.restore.VkRestoreInstantAuth
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.core.utils.TimeUtils
import com.vk.superapp.core.utils.VKCLogger
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * The code is passed unchanged to both getRestoreInstant and confirmInstantRestore, so one
 * presenter serves a single request.
 */
internal class VkLoginConfirmationPresenter(
    override val context: Context,
    private val code: Int,
) : BaseAuthPresenter<VkLoginConfirmationView>(), VkLoginConfirmationContract {

    companion object {
        /**
         * Minimum time, in milliseconds, that a confirm request stays in progress before a network
         * error is delivered.
         */
        private const val RETRY_DELAY = 1000L
    }

    override fun onStart() {
        loadData()
    }

    override fun attachView(view: VkLoginConfirmationView) {
        super.attachView(view)
        // Without a logged-in session nothing is fetched and the screen is closed at once.
        if (SuperappBridges.superappAuth.isLoggedIn()) {
            loadData()
        } else {
            view.close()
        }
    }

    override fun screen() = AuthStatSender.Screen.UNKNOWN

    override fun onAllowClick() {
        // The failure is shown as ERROR_ALLOW, logged, and marked handled so the common handler
        // adds no UI of its own. Later, onStatusResult reruns this method when that status is
        // reported back.
        restoreConfirm(true)
            .doOnSubscribe {
                view?.showAllowInProgress()
            }
            .subscribeSingleWithCommonError(
                handler = commonErrorHandler,
                onNext = { result ->
                    val status = if (result == VkRestoreConfirmInstantResult.SUCCESS) {
                        // Any result other than SUCCESS is shown as already confirmed, not as an
                        // error.
                        VkLoginConfirmationStatusType.SUCCESS_ALLOW
                    } else {
                        VkLoginConfirmationStatusType.ALREADY_CONFIRMED
                    }
                    view?.showStatus(status)
                },
                onCommonError = { commonError ->
                    val throwable = commonError.error
                    view?.showStatus(VkLoginConfirmationStatusType.ERROR_ALLOW)
                    VKCLogger.errorThrowable(throwable)
                    commonError.markHandled()
                }
            )
            .addTo(disposables)
    }

    /**
     * Mirrors onAllowClick with allow set to false and the deny statuses, so changes to one
     * usually belong in both.
     */
    override fun onDenyClick() {
        restoreConfirm(false)
            .doOnSubscribe {
                view?.showDenyInProgress()
            }
            .subscribeSingleWithCommonError(
                handler = commonErrorHandler,
                onNext = { result ->
                    val status = if (result == VkRestoreConfirmInstantResult.SUCCESS) {
                        VkLoginConfirmationStatusType.SUCCESS_DENY
                    } else {
                        VkLoginConfirmationStatusType.ALREADY_CONFIRMED
                    }
                    view?.showStatus(status)
                },
                onCommonError = { commonError ->
                    val throwable = commonError.error
                    view?.showStatus(VkLoginConfirmationStatusType.ERROR_DENY)
                    VKCLogger.errorThrowable(throwable)
                    commonError.markHandled()
                }
            )
            .addTo(disposables)
    }

    override fun onStatusResult(statusType: VkLoginConfirmationStatusType) {
        // ERROR_ALLOW and ERROR_DENY clear the status and resend the same decision, so ERROR_DENY
        // leads to another confirmInstantRestore(code, false). Every other status, success
        // included, closes the view.
        when (statusType) {
            VkLoginConfirmationStatusType.ERROR_DENY -> {
                view?.resetStatus()
                onDenyClick()
            }
            VkLoginConfirmationStatusType.ERROR_ALLOW -> {
                view?.resetStatus()
                onAllowClick()
            }
            else -> view?.close()
        }
    }

    private fun loadData() {
        // Two final statuses end on a status view and WAIT_CONFIRMATION shows the request details.
        // Any other status leaves the view as it was after showLoading.
        SuperappBridges.superappApi.restore
            .getRestoreInstant(code)
            .doOnSubscribe {
                view?.showLoading()
            }
            .subscribeSingleWithCommonError(
                handler = commonErrorHandler,
                onNext = { auth ->
                    when (auth.status) {
                        VkRestoreInstantAuth.Status.ALREADY_ALLOWED -> {
                            view?.showStatus(VkLoginConfirmationStatusType.ALREADY_ALLOWED)
                        }
                        VkRestoreInstantAuth.Status.ALREADY_DENIED -> {
                            view?.showStatus(VkLoginConfirmationStatusType.ALREADY_DENIED)
                        }
                        VkRestoreInstantAuth.Status.WAIT_CONFIRMATION -> {
                            showRestoreInfo(auth)
                        }
                        else -> Unit
                    }
                },
                onCommonError = { commonError ->
                    val throwable = commonError.error
                    if (throwable is VKApiExecutionException && throwable.code == 104) {
                        commonError.handleWith(RetryDelegate(this))
                    } else {
                        view?.showLoadingError()
                        commonError.markHandled()
                    }
                },
                args = CommonErrorDelegate(showError = { showUnknownError(it) })
            )
            .addTo(disposables)
    }

    private fun showRestoreInfo(auth: VkRestoreInstantAuth) {
        // Device and place rows are dropped when the field is null or blank, while the time row is
        // dropped only when time is null. For example, a set device, a blank place and a set time
        // give two rows: device, then time.
        val deviceInfo = auth.device
            ?.let {
                InfoItem(
                    title = context.getString(AuthStrings.loginConfirmationDevice),
                    value = it
                )
            }
            ?.takeIf { !it.value.isBlank() }

        val locationInfo = auth.place
            ?.let {
                InfoItem(
                    title = context.getString(AuthStrings.loginConfirmationPlace),
                    value = it
                )
            }
            ?.takeIf { !it.value.isBlank() }

        val restoreTime = auth.time
            ?.let {
                // Time is read as seconds, narrowed to Int and formatted by TimeUtils, with the
                // first letter capitalized.
                InfoItem(
                    title = context.getString(AuthStrings.loginConfirmationTime),
                    value = TimeUtils.formatSeconds(it.toInt(), context.resources).capitalizeFirst()
                )
            }

        val infoItems = listOfNotNull(deviceInfo, locationInfo, restoreTime)

        // The header is sent before the rows on every call.
        view?.showHeader(auth.headerTitle, auth.headerSubtitle, auth.headerImage)
        view?.showInfoItems(infoItems)
    }

    /**
     * Shared by allow and deny. doOnDispose hides the in-progress state only when the subscription
     * is disposed, such as when disposables are cleared.
     */
    private fun restoreConfirm(allow: Boolean): Single<VkRestoreConfirmInstantResult> {
        return SuperappBridges.superappApi.restore
            .confirmInstantRestore(code, allow)
            .withMinimumLoadingTime()
            .doOnDispose {
                view?.hideActionInProgress()
            }
    }

    // Delays a network error so that the loading state lasts at least RETRY_DELAY ms.
    private fun <T : Any> Single<T>.withMinimumLoadingTime(): Single<T> {
        // Captured by both lambdas below: it is set when the chain is subscribed and read when an
        // error arrives.
        var actionStartTimeMs = 0L

        return doOnSubscribe {
            actionStartTimeMs = System.currentTimeMillis()
        }.onErrorResumeNext { throwable ->
            val error: Single<T> = if (ErrorHelper.isNetworkError(throwable)) {
                // The remaining wait is RETRY_DELAY minus the elapsed time, so a failure 300 ms
                // after subscribe is held another 700 ms. The true flag makes delay hold back the
                // error signal as well.
                Single.error<T>(throwable)
                    .delay(RETRY_DELAY - (System.currentTimeMillis() - actionStartTimeMs), TimeUnit.MILLISECONDS, true)
            } else {
                Single.error<T>(throwable)
            }
            // Either way the error is resubscribed on the io scheduler and delivered on the main
            // thread, where the view callbacks run.
            error
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * Errors that the load leaves unhandled (CommonErrorDelegate.showError) end on the unknown-confirmation status.
     */
    private fun showUnknownError(error: UiError) {
        // The UiError itself is not read; only the fixed status is shown.
        view?.showStatus(VkLoginConfirmationStatusType.UNKNOWN_CONFIRMATION)
    }
}
