package games.my.mrgs.authentication.internal;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Drives a sign-in page shown by a WebViewInterface: the page to open, the redirect that ends it, a cancel. */
public interface WebViewController {
    @NonNull
    String getUrl();

    /** True when the URL was the sign-in redirect and the controller took it. */
    boolean shouldOverrideUrlLoading(@Nullable String url);

    /** The page was closed without a redirect: the sign-in is canceled. */
    void dismiss();

    /** What a recreated screen hands back to a new controller. */
    void saveStateToBundle(@NonNull Bundle outState);
}
