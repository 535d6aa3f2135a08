package games.my.mrgs.authentication.vkid;

import androidx.annotation.NonNull;

import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.vkid.internal.VKIdWrapper;

/**
 * The VK ID sign-in facade. getInstance always answers with the one wrapper; until the VK ID module
 * starts (MRGService loads it through MRGSInTouchIdModuleProxy) the wrapper forwards to the
 * placeholder, afterwards to the real back end.
 */
public abstract class MRGSVKId implements MRGSAuthentication {
    private static final MRGSVKId INSTANCE = new VKIdWrapper();

    @NonNull
    public static MRGSVKId getInstance() {
        return INSTANCE;
    }
}
