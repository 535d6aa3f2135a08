package games.my.mrgs.authentication.vkid.internal.requests;

import games.my.mrgs.authentication.vkid.internal.data.AccessToken;

/**
 * The game-services server's VK ID calls.
 */
public interface VKIdApi {
    /** Trades the silent token that VK fast login gave (with its uuid) for the user's access token. */
    AccessToken exchangeSilentToken(String silentToken, String uuid) throws Throwable;
}
