/*
 * Gets a user's avatar bitmap, or the error if it can't be fetched.
 */
package games.my.mrgs.authentication;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;

public interface MRGSAvatarCallback {
    void onSuccess(@NonNull Bitmap avatar);

    void onError(@NonNull MRGSError error);
}
