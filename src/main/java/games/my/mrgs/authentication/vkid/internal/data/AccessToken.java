/*
 * Immutable holder for an access token string and numeric user id, read from the "response" JSON
 * object that VKIdApiImpl's silent-token exchange returns.
 */
package games.my.mrgs.authentication.vkid.internal.data;

import org.json.JSONObject;

public final class AccessToken
{
    private static final String J_USER_ID = "user_id";
    private static final String J_ACCESS_TOKEN = "access_token";

    private final String accessToken;
    private final long userId;

    AccessToken(JSONObject obj)
    {
        // optString and optLong never throw: a missing access_token becomes "" and a missing
        // user_id becomes 0.
        accessToken = obj.optString(J_ACCESS_TOKEN);
        userId = obj.optLong(J_USER_ID);
    }

    public static AccessToken from(JSONObject obj)
    {
        return new AccessToken(obj);
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public long getUserId()
    {
        return userId;
    }

    @Override
    public String toString()
    {
        return "AccessToken{" +
                "accessToken='" + accessToken + '\'' +
                ", userId=" + userId +
                '}';
    }
}
