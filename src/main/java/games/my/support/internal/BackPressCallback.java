/*
 * Forwards back presses to the owning fragment, and when the fragment does not consume them, hands
 * them to the activity's default back handling.
 */
package games.my.support.internal;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;

public final class BackPressCallback extends OnBackPressedCallback {

    public final BackHandlingFragment fragment;

    public BackPressCallback(@NonNull BackHandlingFragment fragment) {
        super(true);
        this.fragment = fragment;
    }

    @Override
    public final void handleOnBackPressed() {
        if (fragment.interceptsBackPress()) {
            return;
        }

        // Disabled first so that the activity's onBackPressed does not dispatch back into this
        // same callback and loop.
        setEnabled(false);
        fragment.requireActivity().onBackPressed();
    }
}
