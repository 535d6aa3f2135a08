/*
 * Exchanges the silent token from VK's fast login for a full access token through VKIdApi, and
 * reports the outcome to SuperappKit, which receives this exchanger during VKIdImpl's
 * initialization. Success returns the new access token and user id. Any failure is logged and
 * returned as an error result carrying a localized message.
 */
package games.my.mrgs.authentication.vkid.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.vk.auth.main.SilentAuthSource;
import com.vk.auth.main.VkFastLoginModifiedUser;
import com.vk.auth.main.SilentTokenExchanger;
import com.vk.silentauth.SilentAuthInfo;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.authentication.vkid.R;
import games.my.mrgs.authentication.vkid.internal.data.AccessToken;
import games.my.mrgs.authentication.vkid.internal.requests.VKIdApi;

final class VkSilentTokenExchangerImpl implements SilentTokenExchanger {

    private final VKIdApi api;
    private final Context context;

    VkSilentTokenExchangerImpl(Context context,
                               VKIdApi api) {
        this.context = context;
        this.api = api;
    }

    @Override
    public SilentTokenExchanger.Result exchangeSilentToken(@NonNull SilentAuthInfo silentInfo,
                                        @NonNull VkFastLoginModifiedUser modifiedUser,
                                        @NonNull SilentAuthSource silentSource) {
        try {
            final String token = silentInfo.getToken();
            final String uuid = silentInfo.getUuid();
            // Synchronous call through VKIdApi; a failure here or in the result getters falls
            // through to the catch below.
            AccessToken accessToken = api.exchangeSilentToken(token, uuid);
            MRGSLog.d("VkSilentTokenExchanger success");
            return new SilentTokenExchanger.Result.Success(accessToken.getAccessToken(),
                    accessToken.getUserId());
        } catch (Throwable e) {
            MRGSLog.error("VkSilentTokenExchanger failed: " + e);
            String errorMessage = context.getString(R.string.mrgs_vkid_authorize_error);
            // The original throwable is kept alongside the user-facing text from
            // R.string.mrgs_vkid_authorize_error.
            return new SilentTokenExchanger.Result.Error(e, errorMessage, true);
        }
    }
}
