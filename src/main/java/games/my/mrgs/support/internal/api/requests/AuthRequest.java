/*
 * Builds and sends a support authentication request and hands its parsed Auth result to one
 * callback. A caller creates it with newRequest, adds optional fields through the setters, then
 * calls enqueue. enqueue stores the callback, registers the request with the service under ACTION
 * and starts the upload with this object as the listener. The transfer manager reports back
 * through uploadFinished or uploadFailed; both post to the UI thread, skip delivery once disposed,
 * call the callback and then dispose, which clears the callback and unregisters. The isDisposed
 * flag makes that teardown happen at most once.
 */
package games.my.mrgs.support.internal.api.requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.BaseRequest;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.support.internal.api.Callback;
import games.my.mrgs.support.internal.api.Disposable;
import games.my.mrgs.support.internal.api.Response;
import games.my.mrgs.support.internal.api.data.Auth;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthRequest extends BaseRequest implements MRGSTransferManager.UploadListener, Disposable {

    private static final String TAG = AuthRequest.class.getSimpleName();

    private static final String J_RESPONSE = "response";

    private static final String KEY_ACTION = "action";

    private static final String KEY_AUTHENTICATED_NETWORKS = "authenticatedNetworks";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_EXTRA_PARAMS = "extra_params";
    private static final String KEY_IDFA = "idfa";
    private static final String KEY_IDFV = "idfv";
    private static final String KEY_LANGUAGE = "lang";
    private static final String KEY_LOCALE = "locale";
    private static final String KEY_PROJECT_ID = "project_id";
    private static final String KEY_THEME = "theme";
    private static final String KEY_USER_ID = "user_id";

    /**
     * Sent as the action GET parameter and also used as the key under which enqueue registers and
     * dispose unregisters this request.
     */
    public static final String ACTION = "my_games_support_auth";

    /** Флаг выставляется когда подписка была отменена. */
    private volatile boolean isDisposed = false;
    /** Колбек с ответом. */
    private @Nullable Callback<Auth> callback;

    /**
     * Every request carries the action in the inherited mGet map and the project and user IDs in
     * mPost; the setters append optional fields later.
     */
    AuthRequest(@NonNull String projectId, @NonNull String userId) {
        mGet.addObject(KEY_ACTION, ACTION);

        mPost.addObject(KEY_PROJECT_ID, projectId);
        mPost.addObject(KEY_USER_ID, userId);
    }

    @NonNull
    public static AuthRequest newRequest(@NonNull String projectId, @NonNull String userId) {

        return new AuthRequest(projectId, userId);
    }

    /**
     * Returns null only for a null map; an empty map still yields an Auth built from an empty JSON
     * object.
     */
    @Nullable
    private Auth parseData(@Nullable final MRGSMap response) throws JSONException {
        if (response == null) {
            return null;
        }

        return new Auth(new JSONObject(response));
    }

    /**
     * Never throws. Any failure, such as invalid JSON or a response entry that is not a map, is
     * logged and becomes a success carrying null, so the callback sees onResponse rather than
     * onFailure.
     */
    @NonNull
    private Response<Auth> parseResponse(@Nullable String body) {

        try {
            MRGSMap mapTyped = MRGSJson.mapWithString(body);

            MRGSMap jsonRes = (MRGSMap) mapTyped.get(J_RESPONSE, new MRGSMap());

            return Response.success(parseData(jsonRes));

        } catch (Throwable e) {
            MRGSLog.error(TAG, e);
        }

        return Response.success(null);
    }

    @Override
    public void dispose() {
        // Guards against repeat calls, so the callback is cleared and the request unregistered
        // only once, even when both the caller and a completion task call dispose.
        if (!isDisposed) {
            isDisposed = true;

            this.callback = null;

            ((MRGServiceImpl) MRGService.getInstance()).unregisterRequest(ACTION, this);
        }
    }

    /**
     * Returns this request as the Disposable so the caller can stop delivery; registration happens
     * before the upload starts.
     */
    public Disposable enqueue(@Nullable Callback<Auth> callback) {
        this.callback = callback;

        ((MRGServiceImpl) MRGService.getInstance()).registerRequest(ACTION, this);

        MRGSTransferManager.startUpload(this);

        return this;
    }

    /**
     * @param value ID устройства.
     */
    public void setDeviceId(@Nullable String value) {
        // Null or empty values are skipped, so the key is left out of the POST map rather than
        // sent blank; the other string setters follow the same rule.
        if (MRGSStringUtils.isNotEmpty(value)) {
            mPost.addObject(KEY_DEVICE_ID, value);
        }
    }

    /**
     * @param value Дополнительные параметры.
     */
    public void setExtraParams(@Nullable String value) {
        if (MRGSStringUtils.isNotEmpty(value)) {
            mPost.addObject(KEY_EXTRA_PARAMS, value);
        }
    }

    /**
     * @param value IDFA устройства.
     */
    public void setIdfa(@Nullable String value) {
        if (MRGSStringUtils.isNotEmpty(value)) {
            mPost.addObject(KEY_IDFA, value);
        }
    }

    /**
     * @param value IDFV устройства.
     */
    public void setIdfv(@Nullable String value) {
        if (MRGSStringUtils.isNotEmpty(value)) {
            mPost.addObject(KEY_IDFV, value);
        }
    }

    /**
     * @param value Код языка.
     */
    public void setLanguage(@Nullable String value) {
        if (MRGSStringUtils.isNotEmpty(value)) {
            mPost.addObject(KEY_LANGUAGE, value);
        }
    }

    /**
     * @param value Код локали.
     */
    public void setLocale(@Nullable String value) {
        if (MRGSStringUtils.isNotEmpty(value)) {
            mPost.addObject(KEY_LOCALE, value);
        }
    }

    /**
     * @param list Список кредешалов для соцсетей.
     */
    public void setSocialCredentials(@NonNull List<MRGSMap> list) {
        // The list must not be null; an empty list is skipped, so no authenticatedNetworks key is
        // sent.
        if (!list.isEmpty()) {
            mPost.addObject(KEY_AUTHENTICATED_NETWORKS, list);
        }
    }

    /**
     * @param value Тема.
     */
    public void setTheme(@NonNull String value) {
        if (MRGSStringUtils.isNotEmpty(value)) {
            mPost.addObject(KEY_THEME, value);
        }
    }

    @Override
    public void uploadFailed(final MRGSMap params, final String message, final MRGSMap serviceResponse) {
        /*
         * Снимаем подписку.
         */
        MRGSThreadUtil.runOnUiThread(() -> {
            // A request disposed before this UI-thread task runs delivers nothing; otherwise the
            // transfer message reaches onFailure wrapped in an IOException.
            if (isDisposed) return;

            Callback<Auth> callback = this.callback;
            if (callback != null) {
                callback.onFailure(new IOException(message));
            }

            dispose();
        });
    }

    /**
     * Parsing runs on the thread that reports the result, before the post, so only the callback
     * and dispose run on the UI thread.
     */
    @Override
    public void uploadFinished(final String body, final MRGSMap serviceResponse) {
        /*
         * Данные пришли, разберем их.
         */
        final Response<Auth> response = parseResponse(body);

        /*
         * Снимаем подписку.
         */
        MRGSThreadUtil.runOnUiThread(() -> {
            // If dispose ran after the upload finished but before this task, the parsed response
            // is dropped.
            if (isDisposed) return;

            Callback<Auth> callback = this.callback;
            if (callback != null) {
                callback.onResponse(response);
            }

            dispose();
        });
    }
}
