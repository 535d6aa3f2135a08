/*
 * VK API users.get request that asks for the profiles of one or more ids with a fixed field list
 * and parses the reply into MRGSUser objects through Utility.parseUser.
 */
package games.my.mrgs.authentication.vkid.internal.requests;

import com.vk.api.sdk.requests.VKRequest;

import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.vkid.internal.data.Utility;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersInfoRequest extends VKRequest<List<MRGSUser>>
{
    private static final String DEFAULT_FIELDS = "screen_name,bdate,sex,photo_400_orig";
    private static final String METHOD = "users.get";

    public UsersInfoRequest(String accessToken, String userId)
    {
        // A single id becomes a one-element list, so both constructors share the same parameter
        // setup.
        this(accessToken, Collections.singletonList(userId));
    }

    public UsersInfoRequest(String accessToken, List<String> userIds)
    {
        super(METHOD, null);
        addParam("access_token", accessToken);
        // Ids are sent comma-joined, so ["1", "2"] becomes "1,2".
        addParam("user_ids", MRGSStringUtils.join(userIds, ","));
        addParam("fields", DEFAULT_FIELDS);
    }

    @Override
    public List<MRGSUser> parse(JSONObject response) throws Exception
    {
        try
        {
            // A missing or non-array "response", or any entry that is not an object, throws
            // JSONException and yields an empty list, so the result is either complete or empty,
            // never partial.
            JSONArray users = response.getJSONArray("response");
            ArrayList<MRGSUser> result = new ArrayList<>(users.length());
            for (int i = 0; i < users.length(); i++)
            {
                result.add(Utility.parseUser(users.getJSONObject(i)));
            }
            return result;
        }catch (JSONException e)
        {
            return Collections.emptyList();
        }
    }
}
