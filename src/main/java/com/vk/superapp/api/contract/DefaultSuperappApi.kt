/*
 * Builds the SuperappApi bridge from default implementations of each area and keeps the current
 * access token in a volatile field that any thread can set or read. The nested App class serves
 * mini-app calls in one of three ways: it builds a request object and converts it with
 * toObservable or toSingle, calls the generated AppsService and wraps the result with
 * toApiRequest, or answers locally. Apart from calls(), which routes through app::startCall, the
 * area APIs are independent of each other and of the token field. No call order is needed; each
 * App method builds a fresh request every time.
 */
package com.vk.superapp.api.contract

import android.net.Uri
import com.vk.api.generated.apps.dto.AppsStartCallResponseDto
import com.vk.api.generated.base.dto.BaseBoolIntDto
import com.vk.api.sdk.ApiHost
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.contract.mappers.DefaultMapper
import com.vk.superapp.api.contract.mappers.MapperFactory
import com.vk.superapp.api.contract.mappers.personal.PersonalBannerMapper
import com.vk.superapp.api.dto.app.AppFields
import com.vk.superapp.api.dto.app.AppInfo
import com.vk.superapp.api.dto.app.AppLifecycleEvent
import com.vk.superapp.api.dto.app.AppPreview
import com.vk.superapp.api.dto.app.AppsSecretHash
import com.vk.superapp.api.dto.app.AutoBuyStatus
import com.vk.superapp.api.dto.app.GameSubscription
import com.vk.superapp.api.dto.app.LaunchParams
import com.vk.superapp.api.dto.app.WebApiApplication
import com.vk.superapp.api.dto.app.WebGameLeaderboard
import com.vk.superapp.api.dto.app.WebLinkInfo
import com.vk.superapp.api.dto.app.WebOrderInfo
import com.vk.superapp.api.dto.personal.PersonalBanner
import com.vk.superapp.api.dto.user.UserBanner
import com.vk.superapp.api.generated.apps.AppsService
import com.vk.superapp.api.internal.WebLinkUtils
import com.vk.superapp.api.internal.extensions.toApiRequest
import com.vk.superapp.api.internal.requests.app.AddActionSuggestion
import com.vk.superapp.api.internal.requests.app.AddActionSuggestionRequest
import com.vk.superapp.api.internal.requests.app.AppBlockedRequest
import com.vk.superapp.api.internal.requests.app.AppByIdRequest
import com.vk.superapp.api.internal.requests.app.AppEnabledRequest
import com.vk.superapp.api.internal.requests.app.AppFavoriteRequest
import com.vk.superapp.api.internal.requests.app.AppMenuRequest
import com.vk.superapp.api.internal.requests.app.AppUrlRequest
import com.vk.superapp.api.internal.requests.app.AppsSendRequest
import com.vk.superapp.api.internal.requests.app.CallAppCodeRequest
import com.vk.superapp.api.internal.requests.app.ConfirmPaymentRequest
import com.vk.superapp.api.internal.requests.app.ConfirmResult
import com.vk.superapp.api.internal.requests.app.CreateOrderRequest
import com.vk.superapp.api.internal.requests.app.CreateSubscriptionRequest
import com.vk.superapp.api.internal.requests.app.CreateSubscriptionResult
import com.vk.superapp.api.internal.requests.app.GameSubscriptionRequest
import com.vk.superapp.api.internal.requests.app.GrantedScopesRequest
import com.vk.superapp.api.internal.requests.app.LeaderboardRequest
import com.vk.superapp.api.internal.requests.app.OrderConfirmRequest
import com.vk.superapp.api.internal.requests.app.OrderConfirmation
import com.vk.superapp.api.internal.requests.app.OrdersCancelUserSubscription
import com.vk.superapp.api.internal.requests.app.PermissionRequestArgs
import com.vk.superapp.api.internal.requests.app.PermissionResult
import com.vk.superapp.api.internal.requests.app.RationaleRequest
import com.vk.superapp.api.internal.requests.app.AppStrings
import com.vk.superapp.api.internal.requests.app.SecretHashRequest
import com.vk.superapp.api.internal.requests.app.WebApiApplicationRequest
import com.vk.superapp.api.internal.requests.app.WebOrderInfoRequest
import com.vk.superapp.api.internal.toObservable
import com.vk.superapp.api.internal.toSingle
import com.vk.superapp.bridges.SuperappApi
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import org.json.JSONObject

/**
 * All area APIs are built once, when the object is created, so each property returns the same
 * instance for the object's whole life.
 */
class DefaultSuperappApi : SuperappApi {

    override val account: SuperappApi.Account = DefaultAccountApi()
    override val auth: SuperappApi.Auth = DefaultAuthApi()
    override val app: SuperappAppApi = App()
    override val groups: GroupsApi = DefaultGroupsApi()
    override val storage: StorageApi = GeneratedSuperappApi.Storage()
    /**
     * Kept private behind identity() so that every call returns this one instance rather than a
     * new one.
     */
    private val identity = DefaultIdentityApi()
    override fun identity(): IdentityApi = identity
    override val translations: SuperappApi.Translations = DefaultTranslations()
    override val survey: SurveyApi = DefaultSurveyApi()
    override val personal: PersonalApi = DefaultPersonalApi()
    override val restore: SuperappApi.Restore = DefaultRestoreApi()
    override val verification: SuperappApi.Verification = DefaultVerificationApi()

    /** A call starts through the mini app's apps.startCall. */
    override fun calls() = SuperappApi.Calls(app::startCall)

    /** No ad service takes the banners' feedback here. */
    override fun advertisement() = SuperappApi.Advertisement { throw UnsupportedOperationException("No ad service takes banner feedback") }

    /** The user fills the balance on the platform's pay page. */
    override fun getStore() = SuperappApi.Store { userId ->
        Single.just(SuperappApi.FillBalanceResponse(Uri.parse("https://${ApiHost.a()}/pay").buildUpon().appendQueryParameter("action", "fill_balance")
            .appendQueryParameter("user_id", userId.value.toString()).build().toString(), null))
    }

    /**
     * Volatile makes a token set on one thread visible to readers on other threads. There is no
     * lock, so concurrent setters simply race and the last write wins.
     */
    @Volatile
    private var accessToken: String? = null

    /**
     * Passing null clears the token, and getAccessToken then returns null until a new one is set.
     */
    override fun setAccessToken(accessToken: String?) {
        this.accessToken = accessToken
    }

    override fun getAccessToken(): String? = accessToken

    /**
     * Open, so a subclass can override single calls and inherit the rest. Only lazyMapper is kept
     * between calls; every method otherwise starts from new request objects.
     */
    open class App : SuperappAppApi {

        /**
         * The MapperFactory is built on the first read of value, not when App is created; Kotlin's
         * default lazy mode makes that first build synchronized.
         */
        private val lazyMapper = lazy { MapperFactory(DefaultMapper()) }

        /**
         * The multi-user variant: it sends one request for the whole list, and requestKey may be
         * null.
         */
        override fun sendRequests(appId: Long, userIds: List<UserId>, requestKey: String?): Observable<Boolean> {
            return AppsSendRequest(appId, userIds, requestKey).toObservable()
        }

        override fun getAppInfoByUrl(appId: Long, url: String, ownerId: UserId, ref: String?): Observable<AppInfo> {
            return AppUrlRequest(appId, url, ownerId, ref).toObservable()
        }

        override fun createOrder(appId: Long, itemId: String, orderId: Int?): Observable<CreateSubscriptionResult> =
            CreateOrderRequest(appId, itemId, orderId).toObservable()

        override fun createSubscription(appId: Long, subscriptionId: Int, orderId: Int?): Observable<CreateSubscriptionResult> =
            CreateSubscriptionRequest(appId, subscriptionId, orderId).toObservable()

        /**
         * The Long appId is narrowed with toInt(), which keeps only the low 32 bits: 4294967297
         * becomes 1. When the response has no text or no photo URL, the banner gets empty strings
         * instead of null.
         */
        override fun checkInviteFriend(userId: UserId, appId: Long): Observable<UserBanner> {
            return AppsService().appsCheckInviteFriend(userId, appId.toInt()).toApiRequest().toObservable().map {
                UserBanner(it.text.orEmpty(), it.photo?.url.orEmpty())
            }
        }

        override fun getLaunchParams(appId: Long, referrer: String, groupId: Long?): Observable<LaunchParams> {
            return PermissionRequestArgs(appId, referrer, groupId).toObservable()
        }

        /**
         * The granted-scope map comes back keyed by scope name.
         */
        override fun getGrantedScopes(
            appId: Long,
            scopes: List<String>
        ): Observable<Map<String, Boolean>> {
            // The scopes are sent as one comma-separated string: ["friends", "photos"] becomes
            // "friends,photos", and an empty list becomes an empty string.
            return GrantedScopesRequest(
                appId,
                scopes.joinToString(separator = ",")
            ).toObservable()
        }

        override fun confirmOrder(appId: Long, orderId: Int, confirmHash: String): Observable<OrderConfirmation> {
            return OrderConfirmRequest(appId, orderId, confirmHash).toObservable()
        }

        /**
         * The single-recipient variant, which also carries a message; unlike sendRequests, its
         * requestKey is required.
         */
        override fun sendRequest(appId: Long, userTo: UserId, message: String, requestKey: String): Observable<Boolean> {
            return AppsSendRequest(
                appId,
                userTo,
                message,
                requestKey
            ).toObservable()
        }

        /**
         * The lifecycle event and action type travel in a RationaleRequest, and the Observable
         * emits the request's Boolean result.
         */
        override fun sendLifecycleEvent(appId: Long, event: AppLifecycleEvent, actionType: String): Observable<Boolean> {
            return RationaleRequest(
                appId,
                event,
                actionType
            ).toObservable()
        }

        override fun confirmPayment(
            appId: Long,
            orderId: Int,
            confirmHash: String,
            autoBuyStatus: AutoBuyStatus
        ): Observable<ConfirmResult> {
            return ConfirmPaymentRequest(appId, orderId, confirmHash, autoBuyStatus).toObservable()
        }

        /**
         * calls() points at this method, so a call started there also narrows appId with toInt()
         * here and returns a Single rather than an Observable.
         */
        override fun startCall(appId: Long): Single<AppsStartCallResponseDto> =
            AppsService().appsStartCall(appId.toInt()).toApiRequest().toSingle()

        /**
         * The group id is wrapped as a UserId for the generated service. The BaseBoolIntDto answer
         * becomes true only for YES; any other value maps to false.
         */
        override fun addToGroup(appId: Long, groupId: Long, shouldSendPush: Boolean): Observable<Boolean> {
            return AppsService().appsAddToGroup(appId.toInt(), UserId(groupId), shouldSendPush).toApiRequest().toObservable()
                .map { it == BaseBoolIntDto.YES }
        }

        /**
         * Unlike addToGroup, this passes the raw BaseBoolIntDto through without mapping it to a
         * Boolean.
         */
        override fun setAppAllowed(appId: Long, isAllowed: Boolean): Observable<BaseBoolIntDto> = AppsService()
            .appsSetAllowed(appId.toInt(), isAllowed).toApiRequest().toObservable()

        override fun getActionSuggestion(appId: Long, url: String?): Observable<AddActionSuggestion> =
            AddActionSuggestionRequest(appId, url).toObservable()

        override fun getGameSubscription(appId: Long, subscriptionId: Int): Observable<GameSubscription> {
            return GameSubscriptionRequest(appId, subscriptionId).toObservable()
        }

        /**
         * Link resolution goes to WebLinkUtils and builds no request object in this class.
         */
        override fun resolveLink(url: String, ref: String?): Observable<WebLinkInfo> {
            return WebLinkUtils.resolve(url, ref)
        }

        /**
         * This is the only app call here that takes an Int appId, so no narrowing happens.
         */
        override fun getAppById(appId: Int): Observable<AppPreview> = AppByIdRequest(appId).toObservable()

        /**
         * The appId is narrowed with toInt(), while subscriptionId is already an Int and passes
         * through as given.
         */
        override fun cancelSubscription(appId: Long, subscriptionId: Int): Observable<OrdersCancelUserSubscription.CancelResult> = OrdersCancelUserSubscription(
            appId.toInt(),
            subscriptionId
        ).toObservable()

        /**
         * The group id, app id, code and type all go to the request unchanged, and its result
         * arrives as a raw JSONObject.
         */
        override fun callAppCode(groupId: Long, appId: Long, code: String, type: String): Observable<JSONObject> {
            return CallAppCodeRequest(
                groupId,
                appId,
                code,
                type
            ).toObservable()
        }

        /**
         * A new PersonalBannerMapper is created for each response and turns the generated DTO into
         * a PersonalBanner.
         */
        override fun getActionBanner(appId: Long): Single<PersonalBanner> {
            return AppsService().appsGetActionBanner(appId.toInt()).toApiRequest().toSingle().map {
                PersonalBannerMapper().map(it)
            }
        }

        override fun checkAppStrings(appId: Long): Observable<Boolean> {
            return AppStrings(appId)
                .toObservable()
        }
        /**
         * The global and userResult values go to the request as Ints unchanged; the result is a
         * list of leaderboard entries.
         */
        override fun getLeaderboard(appId: Long, global: Int, userResult: Int): Observable<List<WebGameLeaderboard>> =
            LeaderboardRequest(appId, global, userResult).toObservable()

        // Always resolves to false without a request.
        override fun checkAppState(appId: Int): Single<Boolean> = Single.just(false)

        /**
         * The orderId may be null, just as it may for createOrder and createSubscription.
         */
        override fun getOrderInfo(appId: Long, itemId: String, orderId: Int?): Observable<WebOrderInfo> {
            return WebOrderInfoRequest(appId, itemId, orderId).toObservable()
        }

        /**
         * A null appFields list is handed to the request as null, not turned into an empty list.
         */
        override fun getApp(appId: Long, ref: String?, appFields: List<AppFields>?): Observable<WebApiApplication> {
            return WebApiApplicationRequest(
                appId,
                ref,
                appFields
            ).toObservable()
        }

        /**
         * Returns a Single, since the request is converted with toSingle instead of toObservable;
         * requestId may be null.
         */
        override fun getSecretHash(appId: Long, requestId: String?): Single<AppsSecretHash> {
            return SecretHashRequest(appId, requestId).toSingle()
        }

        override fun isAppEnabled(appId: Long): Observable<Boolean> {
            return AppEnabledRequest(appId).toObservable()
        }

        override fun getPermissionResult(appId: Long, name: String): Observable<Map<String, String>> {
            return PermissionResult(appId, name).toObservable()
        }

        /**
         * Returns the raw BaseBoolIntDto as a Single, with no mapping to Boolean.
         */
        override fun setRecommended(appId: Long, isRecommended: Boolean): Single<BaseBoolIntDto> =
            AppsService().appsSetRecommended(appId.toInt(), isRecommended)
                .toApiRequest()
                .toSingle()

        /**
         * The named arguments fill the generated method's appId and requestKey slots. As in
         * addToGroup, only YES maps to true.
         */
        override fun inviteUser(userId: UserId, appId: Long, requestKey: String?): Observable<Boolean> =
            AppsService().appsInvite(userId, appId = appId.toInt(), requestKey = requestKey).toApiRequest().toObservable()
                .map { it == BaseBoolIntDto.YES }

        /**
         * Favorites, menu and blocking each take only the app id and emit the request's Boolean
         * result.
         */
        override fun addToFavorites(appId: Long): Observable<Boolean> =
            AppFavoriteRequest(appId).toObservable()

        override fun addToMenu(appId: Long): Observable<Boolean> =
            AppMenuRequest(appId).toObservable()

        override fun blockApp(appId: Long): Observable<Boolean> =
            AppBlockedRequest(appId).toObservable()

    }
}
