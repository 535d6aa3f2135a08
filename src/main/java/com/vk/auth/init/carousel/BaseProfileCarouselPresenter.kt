/*
 * Shows a carousel of saved accounts and logs in with the chosen one through its exchange token.
 * setLoadedUsers replaces the list, picks a selection and shows it, then updateUserTokens fetches
 * fresh profile data for every token. That work runs on the io scheduler, stores each refreshed
 * user through authModel, and pushes it to the view on the main thread. Re-selecting the focused
 * card or pressing continue starts the login. When no stored user matches the selection,
 * silentAuth runs instead; it also runs on every attach and after auth errors.
 */
package com.vk.auth.init.carousel

import android.os.Bundle
import android.util.LongSparseArray
import com.vk.api.generated.auth.dto.AuthExchangeTokenInfoDto
import com.vk.api.sdk.auth.AccountProfileType
import com.vk.auth.AuthHelper
import com.vk.auth.api.models.AuthResult
import com.vk.auth.base.BaseAuthPresenter
import com.vk.auth.commonerror.utils.subscribeObservableWithCommonError
import com.vk.auth.exchangetokeninfo.ExchangeTokenInfoHelper
import com.vk.auth.main.AuthStatSender
import com.vk.auth.main.SilentAuthSource
import com.vk.auth.main.VkAuthMetaInfo
import com.vk.auth.utils.AuthUtils
import com.vk.backoff.retryWithExponentialBackoff
import com.vk.dto.common.id.UserId
import com.vk.dto.common.id.isValid
import com.vk.superapp.api.dto.auth.UserItem
import com.vk.superapp.core.api.models.AuthAnswer
import com.vk.superapp.core.errors.CommonError
import com.vk.superapp.core.utils.VKCLogger
import io.reactivex.rxjava3.core.Observable

abstract class BaseProfileCarouselPresenter<V : CarouselUserListener>(
    savedState: Bundle?
) : BaseAuthPresenter<V>(), CarouselNavigator<V> {

    /**
     * Maps a user id's raw value to the index reported by its refreshed item. It is written only
     * on the main thread inside updateUserTokens and is exposed to subclasses through
     * getUserIndexes.
     */
    private val userIndexes = LongSparseArray<Int>()
    /**
     * Only mutated in place, never reassigned, so the synchronized blocks that use it as a lock
     * always share one monitor with the io-thread reads in exchangeUserItem.
     */
    private var userItems: MutableList<UserItem> = mutableListOf()
    /**
     * Restored from the saved Bundle when the presenter is recreated, and null on a fresh start.
     */
    private var selectedUserId: UserId? = savedState?.getParcelable(KEY_SELECTED_USER)

    protected open fun setLoadedUsers(loadedUsers: List<UserItem>) {
        val previousUserId = selectedUserId
        // Position of the previously selected user in the old list, 0 if it is not there; a
        // recreated presenter has no old list, so its restored user is looked up in the loaded one.
        val previousSelectionIndex =
            if (previousUserId != null) {
                (if (userItems.isEmpty()) loadedUsers else userItems)
                    .withIndex().firstOrNull { it.value.userId == previousUserId }?.index ?: 0
            } else 0

        // The lock matters because exchangeUserItem reads this list from the io scheduler while a
        // reload may be replacing it.
        synchronized(userItems) {
            userItems.clear()
            userItems.addAll(loadedUsers)
        }

        if (userItems.isNotEmpty()) {
            // If the old selection no longer fits, the last user is chosen. For example, old index
            // 3 with 2 loaded users selects index 1.
            val selection =
                previousSelectionIndex.takeIf { it < userItems.size } ?: userItems.lastIndex
            val userId = userItems[selection].userId
            selectedUserId = userId
            view?.showUsers(userItems, selection)
            view?.updateUsers(userItems, selection)
            updateUserTokens()
        } else AuthUtils.postDelayed({
            if (!authState.isInProgress) {
                authRouter.openLogin(true, isFastLoginEnabled())
            }
        }, 10L)
    }

    protected open fun isFastLoginEnabled(): Boolean = false

    private fun updateUserTokens() {
        // Sends a single request carrying every user's exchange token and retries it up to 4 times
        // with exponential backoff.
        ExchangeTokenInfoHelper.requestExchangeTokenInfo(userItems.map { it.exchangeToken })
            .retryWithExponentialBackoff(maxRetries = 4)
            .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .concatMap { exchangeInfo ->
                exchangeUserItem(exchangeInfo)?.let { Observable.just(it) }
                    ?: Observable.empty<UserItem>()
            }
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .doOnNext { userItem -> userIndexes.put(userItem.userId.value, userItem.index) }
            .subscribeObservableWithCommonError(
                commonErrorHandler,
                { userItem ->
                    showUserItem(userItem)
                },
                { commonError ->
                    val error = commonError.error
                    VKCLogger.errorThrowable(error)
                    // Errors are logged and handed to CommonErrorAction with this presenter, so a
                    // failed refresh leaves the already shown list in place.
                    commonError.handle(CommonErrorAction(this, error))
                }
            )
            .disposeOnDestroy()
    }

    /**
     * Returns null when the response has no user, the id is invalid, or no stored item with a
     * non-empty exchange token matches. The stored token and profile type are kept, and
     * lastAuthTime is passed on, or 0 when absent.
     */
    private fun exchangeUserItem(exchangeTokenInfoDto: AuthExchangeTokenInfoDto): UserItem? {
        val userId = exchangeTokenInfoDto.user?.userId ?: return null

        if (!userId.isValid()) return null

        val previousItem = synchronized(userItems) { userItems.firstOrNull { it.userId == userId } }

        val previousUserSecret = previousItem?.lastAuthTime ?: 0L
        val currentUserHash = previousItem?.exchangeToken.orEmpty()

        if (currentUserHash.isEmpty()) {
            VKCLogger.verbose("Exchange token is empty in Carousel!")
            return null
        }

        // requireNotNull cannot throw here, because a non-empty hash means a matching previousItem
        // was found.
        val exchangeTokenInfo = ExchangeTokenInfoHelper.createExchangeUserInfo(
            exchangeTokenInfoDto, userId, currentUserHash, requireNotNull(previousItem).profileType, false, previousUserSecret
        )
        // Saved before the item is emitted, so the stored account exists by the time the view
        // shows it.
        authModel.saveExchangeUser(appContext, exchangeTokenInfo)

        return UserItem(
            userId,
            currentUserHash,
            exchangeTokenInfo.secret,
            exchangeTokenInfo.firstName,
            exchangeTokenInfo.lastName,
            exchangeTokenInfo.photo50,
            exchangeTokenInfo.photo200,
            exchangeTokenInfoDto.phone,
            previousItem.profileType ?: AccountProfileType.NORMAL
        )
    }

    private fun showUserItem(userItem: UserItem) {
        view?.showUser(userItem)
    }

    /**
     * After the base class handles the error, silentAuth runs again to reload the account list.
     */
    override fun onAuthError(authAnswer: AuthAnswer, commonError: CommonError) {
        super.onAuthError(authAnswer, commonError)
        silentAuth()
    }

    /**
     * Tapping the card that is already selected logs in. For example, with index 1 selected, a tap
     * on 1 logs in, while a tap on 2 only moves focus.
     */
    override fun onUserSelected(users: List<UserItem>, newFocusIndex: Int) {
        val currentSelectedUserId = users[newFocusIndex].userId
        if (currentSelectedUserId == selectedUserId) {
            val chooseElement = AuthStatSender.Element.AVATAR_BUTTON
            val selectedUserInfo = userItems.find { it.userId == selectedUserId }
            if (selectedUserInfo == null) {
                silentAuth()
            } else {
                loginWithUser(selectedUserInfo, chooseElement)
            }
        }
        // Selection and view are updated even when a login was just started.
        selectedUserId = currentSelectedUserId
        view?.updateUsers(users, newFocusIndex)
    }

    override fun onContinueClicked() {
        val chooseElement = AuthStatSender.Element.CONTINUE_BUTTON
        val selectedUserInfo = userItems.find { it.userId == selectedUserId }
        if (selectedUserInfo == null) {
            silentAuth()
        } else {
            loginWithUser(selectedUserInfo, chooseElement)
        }
    }

    override fun saveInstanceState(outState: Bundle) {
        super.saveInstanceState(outState)
        outState.putParcelable(KEY_SELECTED_USER, selectedUserId)
    }

    /**
     * Every attach triggers silentAuth, which is how the carousel gets its users.
     */
    override fun attachView(view: V) {
        super.attachView(view)
        silentAuth()
    }

    protected open fun createAuthObserver() = PresenterAuthObserver()

    /**
     * Returns the live list the presenter mutates, not a copy.
     */
    protected fun getUserItems(): List<UserItem> {
        return userItems
    }

    protected fun getUserIndexes(): LongSparseArray<Int> {
        return userIndexes
    }

    protected abstract fun requestAuth()

    protected open fun subscribeAuth(authObservable: Observable<AuthResult>, authMetaInfo: VkAuthMetaInfo) {
        processAuth(authObservable, createAuthObserver(), authMetaInfo)
    }

    /**
     * requestAuth is the subclass hook that runs before anything else. The meta info is then
     * marked FAST_LOGIN and targets the entry's profile type.
     */
    open fun loginWithUser(userEntry: UserItem, from: AuthStatSender.Element) {
        requestAuth()
        val metaInfo = authDataHolder.authMetaInfo.copy(
            silentAuthSource = SilentAuthSource.FAST_LOGIN,
            authTarget = authDataHolder.authMetaInfo.authTarget.copy(userEntry.profileType, true)
        )
        // selectedUserId!! holds for both callers in this class, since they pass the item found by
        // selectedUserId.
        subscribeAuth(AuthHelper.loginWithExchangeToken(appContext, userEntry.exchangeToken, selectedUserId!!, metaInfo), metaInfo)
        statSender.sendScreenEvent(authScreen, AuthStatSender.Status.EXCHANGE_LOGIN, from)
    }

    internal companion object {

        private const val KEY_SELECTED_USER = "SELECTED_USER_ID"
    }
}
