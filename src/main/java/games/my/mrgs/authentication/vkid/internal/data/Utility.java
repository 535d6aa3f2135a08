/*
 * Converts VK data into MRGS authentication models tagged "vkid": user JSON from users.get into an
 * MRGSUser, and a VK SDK token into an MRGSAccessToken. Missing text fields fall back to "" rather
 * than null.
 */
package games.my.mrgs.authentication.vkid.internal.data;

import com.vk.api.sdk.auth.VKAccessToken;

import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.internal.AuthToken;
import games.my.mrgs.authentication.internal.AuthUser;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.List;

import org.json.JSONObject;

public class Utility
{
    public static String parseGender(JSONObject jsonObject)
    {
        // A missing sex or 0 gives "unknown", 1 gives "female", and any other value, such as 2,
        // gives "male".
        int sex = jsonObject.optInt("sex", 0);
        if (sex == 0)
        {
            return "unknown";
        }
        return (sex == 1) ? "female" : "male";
    }

    public static MRGSUser parseUser(JSONObject jsonObject)
    {
        // A missing id becomes the string "-1" rather than failing.
        return AuthUser.builder(String.valueOf(jsonObject.optInt("id", -1)), "vkid")
                       .withNickName(jsonObject.optString("screen_name", ""))
                       .withFirstName(jsonObject.optString("first_name", ""))
                       .withLastName(jsonObject.optString("last_name", ""))
                       .withFullName(parserFullName(jsonObject))
                       .withGender(parseGender(jsonObject))
                       .withBirthDate(jsonObject.optString("bdate", ""))
                       .withAvatarUrl(jsonObject.optString("photo_400_orig", ""))
                       .build();
    }

    private static String parserFullName(JSONObject jsonObject)
    {
        String firstName = jsonObject.optString("first_name", "");
        String lastName = jsonObject.optString("last_name", "");
        // The full name is built only when both parts are non-empty: "Jane" and "Doe" give "Jane
        // Doe", but "Jane" with no last name gives "".
        if (MRGSStringUtils.isNotEmpty(firstName) && MRGSStringUtils.isNotEmpty(lastName))
        {
            return firstName + " " + lastName;
        }
        return "";
    }

    public static MRGSAccessToken toAuthToken(VKAccessToken vkAccessToken)
    {
        // Delegates with null scopes, so the resulting token carries no granted scopes.
        return toAuthToken(vkAccessToken, null);
    }

    public static MRGSAccessToken toAuthToken(VKAccessToken vkAccessToken, List<String> grantedScopes)
    {

        // Each field comes from the VK token's accessors, and grantedScopes is passed through as
        // given, possibly null.
        return AuthToken.builder("vkid")
                        .withAccessToken(vkAccessToken.b())
                        .withTokenSecret(vkAccessToken.e())
                        .withExpirationDate(vkAccessToken.d())
                        .withGrantedScopes(grantedScopes)
                        .build();
    }


}
