/*
 * Persists a list of scope strings under one key in a private SharedPreferences file, through the
 * Storage contract. save writes with apply, load always hands back a new mutable list, and reset
 * wipes the whole file.
 */
package games.my.mrgs.authentication.vkid.internal.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScopesStorage implements Storage<List<String>>
{
    private static final String PREF_NAME = "games.my.mrgs.authentication.vkid.scopes";
    private static final String KEY_VK_SCOPES = "scopes";

    private final Context context;

    public ScopesStorage(Context context)
    {
        this.context = context;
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
    public List<String> load()
    {
        try
        {
            Set<String> scopes = getPrefs().getStringSet(KEY_VK_SCOPES, null);
            // A missing key gives an empty list, as does any read failure caught below, such as
            // the key holding a value of another type.
            return scopes == null ? new ArrayList<>() : new ArrayList<>(scopes);
        }catch (Exception ignored)
        {
        }
        return new ArrayList<>();
    }

    @Override
    public void save(List<String> data)
    {
        // A null list leaves the stored scopes untouched instead of clearing them.
        if (data == null)
        {
            return;
        }
        // Storing as a set drops duplicates and order: saving ["a", "b", "a"] loads back as two
        // entries in set order.
        getPrefs().edit().putStringSet(KEY_VK_SCOPES, new HashSet<>(data)).apply();
    }
}
