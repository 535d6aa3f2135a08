/*
 * Stores a VK SDK access token through a VKPreferencesKeyValueStorage built with PREF_NAME. reset
 * clears the SharedPreferences file of that same name, and a failed read yields null.
 */
package games.my.mrgs.authentication.vkid.internal.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.vk.api.sdk.VKPreferencesKeyValueStorage;
import com.vk.api.sdk.auth.VKAccessToken;

public class TokenStorage implements Storage<VKAccessToken>
{
    private static final String PREF_NAME = "games.my.mrgs.authentication.vkid.token";

    private final Context context;
    private final VKPreferencesKeyValueStorage vkStorage;

    public TokenStorage(Context context)
    {
        this.context = context;
        this.vkStorage = new VKPreferencesKeyValueStorage(context, PREF_NAME);
    }

    /**
     * Lets code in the same package supply the key-value storage instead of creating one from the
     * context.
     */
    TokenStorage(Context context, VKPreferencesKeyValueStorage vkSharedPreferences)
    {
        this.context = context;
        this.vkStorage = vkSharedPreferences;
    }


    private SharedPreferences getPrefs()
    {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void reset()
    {
        getPrefs().edit().clear().apply();
    }

    @Override
    public VKAccessToken load()
    {
        try
        {
            // Any exception while reading is swallowed, so null means either no stored token or
            // one that could not be read.
            return VKAccessToken.j.c(vkStorage);
        }catch (Exception ignored)
        {
        }
        return null;
    }

    @Override
    public void save(VKAccessToken vkAccessToken)
    {
        // The token must be non-null, since it is dereferenced directly.
        vkAccessToken.h(vkStorage);
    }

}
