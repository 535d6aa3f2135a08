/*
 * Exchanges a first silent token and a uuid for an AccessToken by posting a form body to a
 * locale-specific URL from the HostProvider. HTTP failures, an empty body, and a reply without
 * "response" each become an exception. A successful reply is parsed into AccessToken.
 */
package games.my.mrgs.authentication.vkid.internal.requests;

import com.vk.superapp.api.exceptions.AuthException;

import games.my.mrgs.AppSettings;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.authentication.vkid.internal.data.AccessToken;
import games.my.mrgs.internal.HostProvider;
import games.my.mrgs.internal.api.ApiClient;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.HttpResponse;
import games.my.mrgs.internal.api.MediaType;
import games.my.mrgs.utils.MRGSStringUtils;

import org.json.JSONObject;

public final class VKIdApiImpl implements VKIdApi
{
    public static final String API_PATH_VD_ID_EXCHANGE_SILENT_TOKEN = "vkid/exchangeSilentToken";

    private final ApiClient client;
    private final HostProvider host;

    public VKIdApiImpl(ApiClient client, HostProvider host)
    {
        this.client = client;
        this.host = host;
    }

    @Override
    public AccessToken exchangeSilentToken(String firstSilentToken, String uuid) throws Throwable
    {
        String locale = AppSettings.getInstance().getLocale();
        // For example, token abc and uuid 42 give the body token=abc&uuid=42.
        String data = "token=" + firstSilentToken + "&uuid=" + uuid;
        HttpRequest request = new HttpRequest.RequestBuilder()
                .url(host.buildUrl(locale, API_PATH_VD_ID_EXCHANGE_SILENT_TOKEN))
                .body(HttpRequest.RequestBody.create(MediaType.APPLICATION_FORM, data))
                .build();

        HttpResponse httpResponse = client.newCall(request).execute();
        if (!httpResponse.isSuccessful())
        {
            int code = httpResponse.code();
            // A partial silent token is refused until the user's password extends it: the SDK asks for the password.
            if (code == 403)
            {
                throw new AuthException.PartialTokenException();
            }
            String message = httpResponse.message();
            String body = httpResponse.body();
            // Any other failure status, for example 500, becomes an IllegalArgumentException
            // carrying the code, message and body.
            throw new IllegalArgumentException("Http request failed, code: " + code + " message: " + message + " body: " + body);
        }

        String responseBody = httpResponse.body();
        if (MRGSStringUtils.isEmpty(responseBody))
        {
            // A successful status with an empty body is still treated as a failure.
            throw new IllegalArgumentException("Http body is empty");
        }
        // A body that is not JSON makes this constructor throw JSONException, which propagates to
        // the caller.
        JSONObject root = new JSONObject(responseBody);
        if (!root.has("response"))
        {
            MRGSLog.error("MRGSVKId #exchangeSilentToken failed, response is null: " + responseBody);
            throw new IllegalArgumentException("Root response is null");
        }
        // getJSONObject throws if "response" is present but is not an object, for example JSON
        // null or a string.
        return AccessToken.from(root.getJSONObject("response"));
    }
}
