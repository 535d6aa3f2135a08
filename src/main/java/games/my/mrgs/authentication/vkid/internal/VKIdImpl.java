/*
 * Implements VK ID sign-in on top of the VK SuperappKit and VkClientAuthLib libraries.
 * Construction restores a saved token and scope list, initializes SuperappKit once per process if
 * needed, registers itself as the token-expiry handler and refreshes the granted scopes in the
 * background. Login opens VkFastLoginProxyActivity with a LoginResultReceiver. On success,
 * MRGSLoginCallbackProxy reloads the token from TokenStorage and fetches the current user, and
 * MRGSUserPermissionsProxy refreshes grantedScopes before the user is handed back. The accessToken
 * field and the grantedScopes list are shared state that logout and token expiry clear together
 * with their storages, and login and avatar results are posted to the UI thread.
 */
package games.my.mrgs.authentication.vkid.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.TokenExpiredHandler;
import com.vk.api.sdk.ApiCallback;
import com.vk.api.sdk.requests.VKRequest;
import com.vk.auth.main.VkClientAuthLib;
import com.vk.auth.main.VkClientAuthLibConfig;
import com.vk.auth.main.VkClientLibverifyInfo;
import com.vk.auth.main.VkClientUiInfo;
import com.vk.superapp.SuperappKit;
import com.vk.superapp.SuperappKitConfig;
import com.vk.superapp.api.dto.auth.VkAuthAppScope;
import com.vk.superapp.bridges.SuperappBridges;
import com.vk.superapp.core.SuperappConfig;

import games.my.mrgs.AppInfo;
import games.my.mrgs.AuthEventSender;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSAvatarCallback;
import games.my.mrgs.authentication.MRGSCredentials;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.authentication.internal.AuthToken;
import games.my.mrgs.authentication.internal.AuthUtils;
import games.my.mrgs.authentication.internal.Credentials;
import games.my.mrgs.authentication.vkid.MRGSVKId;
import games.my.mrgs.authentication.vkid.internal.data.ScopesStorage;
import games.my.mrgs.authentication.vkid.internal.data.TokenStorage;
import games.my.mrgs.authentication.vkid.internal.data.Utility;
import games.my.mrgs.authentication.vkid.internal.requests.AvatarRequest;
import games.my.mrgs.authentication.vkid.internal.requests.UsersInfoRequest;
import games.my.mrgs.authentication.vkid.internal.requests.VKIdApi;
import games.my.mrgs.authentication.vkid.internal.requests.VKIdApiImpl;
import games.my.mrgs.authentication.vkid.internal.ui.VkFastLoginProxyActivity;
import games.my.mrgs.internal.HostConfig;
import games.my.mrgs.internal.api.ApiClient;
import games.my.mrgs.utils.MRGSResources;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import diagnostic.DiagnosticsRegistry;
import validation.Preconditions;

/**
 * Also serves as the VK SDK's TokenExpiredHandler, registered in the constructor, so an expiring
 * token leads to a local logout followed by an external-logout notice.
 */
final class VKIdImpl extends MRGSVKId implements TokenExpiredHandler {

    /**
     * Name of the Android string resource that must hold the VK client secret; createAutModelData
     * aborts construction when it is missing or empty.
     */
    private static final String RES_VK_CLIENT_SECRET = "vk_client_secret";

    private final HostConfig host;
    private final TokenStorage vkTokenStorage;
    private final ScopesStorage scopesStorage;
    /**
     * Scope names granted to the app, restored from ScopesStorage and replaced after each
     * successful user fetch; after construction every read and change of this list happens while
     * holding its own monitor.
     */
    private final List<String> grantedScopes;

    /**
     * Null when logged out or when storage held nothing; after a login it is reloaded from
     * TokenStorage rather than taken from the login result.
     */
    private VKAccessToken accessToken;
    private OnExternalLogoutListener externalLogoutListener;
    /**
     * Set when a token expiry happens while no listener is registered, so
     * setOnExternalLogoutListener can deliver the notice later.
     */
    private boolean pendingExternalLogout;

    public VKIdImpl(@NonNull Context context,
                    @NonNull ApiClient apiClient,
                    @NonNull HostConfig hostConfig) {
        host = hostConfig;
        scopesStorage = new ScopesStorage(context);
        vkTokenStorage = new TokenStorage(context);
        // Saved state is restored before SuperappKit setup so isLoggedIn and getCurrentUser
        // already reflect the previous session.
        accessToken = vkTokenStorage.load();
        grantedScopes = scopesStorage.load();
        // Can throw RuntimeException when the client secret resource or the launcher icon is
        // missing, which aborts construction.
        initializeSupperKit(context, apiClient, hostConfig);
        VK.addTokenExpiredHandler(this);
        // Warm-up fetch with a callback-less proxy: with a saved session it refreshes and persists
        // the granted scopes in the background; without one the notLoggedIn error is simply
        // dropped.
        getCurrentUser(new MRGSUserPermissionsProxy());
        ((VkIdDiagnostic) DiagnosticsRegistry.get(VkIdDiagnostic.class)).initialized();
    }

    /**
     * Builds SuperappKit's app info from AppInfo; a null package name becomes an empty string so
     * the config always receives a non-null value, and the last two fields are left null.
     */
    private SuperappConfig.AppInfo createApplicationIfo(final Context context) {
        AppInfo appInfo = AppInfo.getInstance();
        String packageName = appInfo.getPackageName();
        if (packageName == null) {
            packageName = "";
        }
        return new SuperappConfig.AppInfo(appInfo.getAppName(),
                String.valueOf(VK.n(context)),
                packageName,
                null,
                null);
    }

    private VkClientAuthLibConfig.AuthModelData
    createAutModelData(final Context context) {
        // getStringIdByName yields 0 when no resource of that name exists, so zero is treated as a
        // missing secret.
        int id = MRGSResources.getStringIdByName(context, RES_VK_CLIENT_SECRET);
        if (id == 0) {
            throw new RuntimeException("<string name=\"" + RES_VK_CLIENT_SECRET + "\">" + "your_secret" + "</string> is not found in your resources.xml");
        }

        String secret = context.getString(id);
        if (MRGSStringUtils.isEmpty(secret)) {
            throw new RuntimeException("<string name=\"" + RES_VK_CLIENT_SECRET + "\">" + "your_secret" + "</string> cannot be empty. " + "Check your resources.xml");
        }
        VkClientLibverifyInfo info = VkClientLibverifyInfo.Companion.createDefault();
        return new VkClientAuthLibConfig.AuthModelData(secret, info);
    }

    @NonNull
    private VkClientUiInfo createVkClientUiInfo(final Context context) {
        AppInfo appInfo = AppInfo.getInstance();
        String appName = appInfo.getAppName();
        int appIcon = appInfo.getIconResId(context);
        // The launcher icon is required: a null drawable stops setup with RuntimeException, and
        // the same drawable fills both icon slots of VkClientUiInfo.
        Drawable icon = ContextCompat.getDrawable(context, appIcon);
        if (icon == null) {
            throw new RuntimeException("Couldn't find application launcher icon.");
        }
        return new VkClientUiInfo(icon, icon, appName);
    }

    /**
     * Appends the device language directly to the host's base URL and then the app id as a query
     * parameter; for example a base ending in "lang=" with language "en" and app id 42 gives
     * "...lang=en&appId=42".
     */
    private String getPrivacyPolicy() {
        String lang = MRGSDevice.getInstance().getLanguage();
        AppInfo appInfo = AppInfo.getInstance();
        return host.getPrivacyPolicyUrl() + lang + "&appId=" + appInfo.getAppId();
    }

    private String getUserAgreement() {
        String lang = MRGSDevice.getInstance().getLanguage();
        AppInfo info = AppInfo.getInstance();
        return host.getUserAgreementUrl() + lang + "&appId=" + info.getAppId();
    }

    /**
     * Fetches one profile through SuperappKit's request queue and returns the first element of the
     * result list, failing fast with notLoggedIn when there is no valid session; both outcomes
     * reach the callback directly from the ApiCallback, with no thread switch here.
     */
    private void getUserWithId(@NonNull String userId, @NonNull final UserCallback callback) {
        MRGSLog.function();
        Preconditions.checkNotEmpty(userId, "userId cannot be null or empty.");
        Preconditions.checkNotNull(callback, "UserCallback cannot be null.");
        if (!isLoggedIn()) {
            callback.onError(AuthErrors.notLoggedIn());
        } else {
            VKRequest<List<MRGSUser>> request = new UsersInfoRequest(accessToken.b(), userId);
            request.allowNoAuth();
            SuperappKit.INSTANCE.enqueue(request, new ApiCallback<List<MRGSUser>>() {

                @Override
                public void fail(Exception error) {
                    String errorMessage = error.getMessage();
                    // Exceptions without a message are reported as "Unknown error" so the returned
                    // error never carries empty text.
                    if (MRGSStringUtils.isEmpty(errorMessage)) {
                        errorMessage = "Unknown error";
                    }
                    callback.onError(AuthErrors.apiError(errorMessage));
                }

                @Override
                public void success(List<MRGSUser> result) {
                    callback.onSuccess(result.get(0));
                }
            });
        }
    }

    private void initializeSupperKit(Context context,
                                     ApiClient apiClient,
                                     HostConfig hostConfig) {
        // SuperappKit is process-wide, so init runs only when it is not yet initialized; a later
        // VKIdImpl reuses the first configuration and its token exchanger.
        if (!SuperappKit.isInitialized()) {
            VKIdApi api = new VKIdApiImpl(apiClient, hostConfig);
            VkSilentTokenExchangerImpl tokenExchanger = new VkSilentTokenExchangerImpl(context, api);
            // The application context is cast to Application, as SuperappKitConfig.Builder
            // requires. The service links carry the agreement and privacy URLs built from host,
            // with the third link null. Tracker integration is switched off, and silent tokens are
            // exchanged through VkSilentTokenExchangerImpl backed by VKIdApiImpl.
            SuperappKitConfig config = new SuperappKitConfig.Builder((Application) context.getApplicationContext())
                    .setAuthModelData(createAutModelData(context))
                    .setClientUiInfo(createVkClientUiInfo(context), true)
                    .setServiceLinks(getUserAgreement(), getPrivacyPolicy(), null)
                    .setVersion(createApplicationIfo(context))
                    .initMyTracker(false)
                    .disableMyTrackerAnalytics()
                    .setSilentTokenExchanger(tokenExchanger)
                    .build();
            SuperappKit.init(config);
        }
    }

    /**
     * Returns a snapshot so callers can use the scopes without holding the lock while a background
     * refresh replaces the list.
     */
    private List<String> copyGrantedScopes() {
        synchronized (grantedScopes) {
            return new ArrayList<>(grantedScopes);
        }
    }

    /**
     * Notifies the registered listener at once, or records the event for
     * setOnExternalLogoutListener; only one pending notice is kept however many expiries occur.
     */
    private void notifyExternalLogout() {
        if (externalLogoutListener != null) {
            externalLogoutListener.onUserLogout(getSocialId());
        } else {
            pendingExternalLogout = true;
        }
    }

    /**
     * Sends the user's profile, plus the current token converted by Utility.toAuthToken when one
     * is held, through AuthEventSender.
     */
    private void sendUserInfoToMRGS(MRGSUser currentUser) {
        Bundle data = AuthUtils.toBundle(getSocialId(), currentUser);
        if (accessToken != null) {
            MRGSAccessToken token = Utility.toAuthToken(accessToken);
            data.putAll(AuthUtils.toBundle(token));
        }
        AuthEventSender.sendUserInfo(data);
    }

    @Override
    public void getAccessToken(@NonNull BiConsumer<MRGSAccessToken, MRGSError> callback) {
        MRGSLog.function();
        Preconditions.checkNotNull(callback, "callback cannot be null.");
        // Same check as isLoggedIn; the returned token carries a snapshot of grantedScopes, and
        // the callback runs synchronously on the caller's thread.
        if (accessToken != null && accessToken.g()) {
            MRGSAccessToken token = Utility.toAuthToken(accessToken, copyGrantedScopes());
            callback.accept(token, null);
        } else {
            callback.accept(null, AuthErrors.notLoggedIn());
        }
    }

    @Override
    public void getCurrentUser(@NonNull UserCallback callback) {
        MRGSLog.function();
        if (!isLoggedIn()) {
            callback.onError(AuthErrors.notLoggedIn());
        } else {
            // The token's f() value, turned into a string, is used as the user id for
            // getUserWithId, which repeats the login check.
            String userId = String.valueOf(accessToken.f());
            getUserWithId(userId, callback);
        }
    }

    /**
     * vkid MRGS social id.
     *
     * @return vkid MRGS social id
     */
    @NonNull
    @Override
    public String getSocialId() {
        MRGSLog.function();
        return "vkid";
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback) {
        // Delegates to the sized overload with 0 for both dimensions.
        getUserAvatar(user, 0, 0, callback);
    }

    /**
     * Checks whether user logged in or not.
     *
     * @return true if user is logged in, false otherwise.
     */
    @Override
    public boolean isLoggedIn() {
        MRGSLog.function();
        // Logged in means a token is held and its g() check passes; a stored token that fails the
        // check counts as logged out.
        return accessToken != null && accessToken.g();
    }

    /**
     * Performs login using vkid SDK using default vkid permissions.
     *
     * @param callback The callback that handles successful and failed calls.
     */
    @Override
    public void login(@NonNull MRGSLoginCallback callback) {
        MRGSLog.function();
        // Passes an empty, immutable scope list to the permission overload, which then looks up
        // the current activity.
        List<String> emptyScopes = Collections.emptyList();
        login(emptyScopes, callback);
    }

    /**
     * Logout user from VKID.
     */
    @Override
    public void logout() {
        MRGSLog.function();
        // Signs out in the VK auth library first, then clears the in-memory token and scopes and
        // both storages, so a restart will not restore the old session.
        VkClientAuthLib.INSTANCE.logout();
        accessToken = null;
        synchronized (grantedScopes) {
            grantedScopes.clear();
        }
        vkTokenStorage.reset();
        scopesStorage.reset();
    }

    @Override
    public void onTokenExpired() {
        // The session is cleared locally before the listener is told, so a listener that queries
        // isLoggedIn() already sees false.
        logout();
        notifyExternalLogout();
    }

    /**
     * Only persists the token; the in-memory accessToken picks it up when the login proxy's
     * onSuccess reloads storage.
     */
    public void saveAccessToken(@NonNull VKAccessToken token) {
        vkTokenStorage.save(token);
    }

    /**
     * Sets the external logout listener.
     *
     * @param listener The external logout listener. May be null.
     */
    @Override
    public void setOnExternalLogoutListener(@Nullable OnExternalLogoutListener listener) {
        MRGSLog.function();
        externalLogoutListener = listener;
        // A logout recorded while no listener was set is delivered once to the new listener and
        // then the flag is cleared; passing null leaves the flag for a later listener.
        if (pendingExternalLogout && listener != null) {
            listener.onUserLogout(getSocialId());
            pendingExternalLogout = false;
        }
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user,
                              int targetWidth,
                              int targetHeight,
                              @NonNull final MRGSAvatarCallback callback) {
        MRGSLog.function();
        // The avatar URL comes from the user object, and both result paths are re-posted to the UI
        // thread.
        AvatarRequest request = new AvatarRequest(user.getAvatarUrl());
        request.execute(new MRGSAvatarCallback() {
            @Override
            public void onError(@NonNull MRGSError error) {
                MRGSThreadUtil.runOnUiThread(() -> callback.onError(error));
            }

            @Override
            public void onSuccess(@NonNull Bitmap bitmap) {
                MRGSThreadUtil.runOnUiThread(() -> callback.onSuccess(bitmap));
            }
        });
    }

    @Override
    public void isLoggedIn(@NonNull BiConsumer<Boolean, MRGSError> callback) {
        // Answers synchronously, and the error argument is always null here.
        callback.accept(isLoggedIn(), null);
    }

    @Override
    public void login(@NonNull List<String> permissions,
                      @NonNull MRGSLoginCallback callback) {
        MRGSLog.function();
        Preconditions.checkNotNull(callback, "MRGSLoginCallback cannot be null.");
        // Uses the activity currently tracked by MRGService; without one, login fails at once with
        // an API error instead of starting any UI.
        Activity activity = MRGService.getInstance().getCurrentActivity();
        if (activity == null) {
            callback.onError(AuthErrors.apiError("No activity attached"));
        } else {
            login(activity, permissions, callback);
        }
    }

    @Override
    public void login(@NonNull Activity activity, @NonNull MRGSLoginCallback callback) {
        MRGSLog.function();
        List<String> emptyScopes = Collections.emptyList();
        login(activity, emptyScopes, callback);
    }

    @Override
    public void login(@NonNull Activity activity,
                      @NonNull List<String> permissions,
                      @NonNull MRGSLoginCallback callback) {
        MRGSLog.function();
        Preconditions.checkNotNull(callback, "MRGSLoginCallback cannot be null.");
        // The caller's callback is wrapped so that a successful login first loads the stored
        // token, fetches the user and scopes, and only then reports credentials;
        // LoginResultReceiver carries VkFastLoginProxyActivity's result back to that proxy.
        MRGSLoginCallbackProxy proxy = new MRGSLoginCallbackProxy(callback);
        LoginResultReceiver receiver = new LoginResultReceiver(proxy);
        VkFastLoginProxyActivity.start(activity, receiver);
    }

    /**
     * Adapts the raw login result: errors go straight to the UI thread, while success triggers the
     * user and scope lookup before the caller hears anything.
     */
    private class MRGSLoginCallbackProxy implements MRGSLoginCallback {

        private final MRGSLoginCallback callback;

        MRGSLoginCallbackProxy(@NonNull MRGSLoginCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onError(@NonNull final MRGSError error) {
            MRGSThreadUtil.runOnUiThread(() -> callback.onError(error));
        }

        @Override
        public void onSuccess(@NonNull MRGSCredentials credentials) {
            // This path relies on the new token already being in TokenStorage; if storage holds
            // none, or a token failing g(), getCurrentUser reports notLoggedIn and the login ends
            // in an error.
            accessToken = vkTokenStorage.load();
            // The permissions proxy refreshes grantedScopes before this inner callback runs, so
            // copyGrantedScopes below sees the fresh scopes.
            getCurrentUser(
                    new MRGSUserPermissionsProxy(
                            new UserCallback() {
                                @Override
                                public void onError(@NonNull MRGSError error) {
                                    MRGSThreadUtil.runOnUiThread(() -> callback.onError(error));
                                }

                                @Override
                                public void onSuccess(@NonNull MRGSUser user) {
                                    ((Credentials) credentials).setUser(user);
                                    ((Credentials) credentials).setUserId(user.getUserId());
                                    // The login token is rebuilt with the same social id, secret
                                    // and expiry but with the refreshed granted scopes;
                                    // credentials without a token are passed on unchanged.
                                    MRGSAccessToken token = credentials.getAccessToken();
                                    if (token != null) {
                                        AuthToken accessToken =
                                                AuthToken.builder(token.getSocialId())
                                                        .withAccessToken(token.getAccessToken())
                                                        .withTokenSecret(token.getTokenSecret())
                                                        .withExpirationDate(token.getExpirationDate())
                                                        .withGrantedScopes(copyGrantedScopes())
                                                        .build();
                                        ((Credentials) credentials).setAccessToken(accessToken);
                                    }
                                    // The login event and user info are sent before the caller's
                                    // success callback is posted to the UI thread.
                                    AuthEventSender.onLogin(getSocialId());
                                    sendUserInfoToMRGS(user);
                                    MRGSThreadUtil.runOnUiThread(() -> callback.onSuccess(credentials));

                                }
                            }
                    )
            );
        }
    }

    /**
     * Wraps a UserCallback so that each successful user fetch first refreshes the granted scopes;
     * callback may be null, as in the constructor's warm-up call, in which case results are only
     * stored.
     */
    private class MRGSUserPermissionsProxy implements UserCallback {

        private final UserCallback callback;

        private MRGSUserPermissionsProxy() {
            this(null);
        }

        private MRGSUserPermissionsProxy(UserCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onError(@NonNull MRGSError error) {
            if (callback != null) {
                callback.onError(error);
            }
        }

        @Override
        public void onSuccess(@NonNull MRGSUser user) {
            // blockingGet waits for the VK API, so the scope query is moved off the thread that
            // delivered the user.
            MRGSThreadUtil.invokeInBackground(() -> {
                try {
                    List<VkAuthAppScope> result = SuperappBridges.getSuperappApi().getAuth().getAppScopes().blockingGet();
                    synchronized (grantedScopes) {
                        // A null result keeps the old scopes, yet the list is still saved; an
                        // exception skips both the update and the save.
                        if (result != null) {
                            grantedScopes.clear();
                            for (VkAuthAppScope aResult : result) {
                                grantedScopes.add(aResult.getName());
                            }
                        }
                        // Saving inside the lock stops another thread from changing the list while
                        // it is being written out.
                        scopesStorage.save(grantedScopes);
                    }
                    MRGSThreadUtil.runOnUiThread(() -> {
                        if (callback != null) {
                            callback.onSuccess(user);
                        }
                    });
                } catch (final Exception e) {
                    // A failed scope lookup turns an otherwise successful user fetch into an error
                    // for the wrapped callback, using "Unknown error" for exceptions without a
                    // message.
                    MRGSThreadUtil.runOnUiThread(() -> {
                        if (callback != null) {
                            String errorMessage = e.getMessage();
                            if (MRGSStringUtils.isEmpty(errorMessage)) {
                                errorMessage = "Unknown error";
                            }
                            callback.onError(AuthErrors.apiError(errorMessage));
                        }
                    });
                }
            });
        }
    }
}
