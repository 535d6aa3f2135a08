/*
 * Provides a fragment base that handles the system back press through a callback bound to the view
 * lifecycle. A new BackPressCallback is registered each time a view is created and removed
 * explicitly when the hosting activity finishes. Subclasses override interceptsBackPress to
 * consume back presses themselves.
 */
package games.my.support.internal;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class BackHandlingFragment extends Fragment {

    public BackPressCallback backCallback;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered with the view lifecycle owner, so the dispatcher drops the callback
        // automatically when this view is destroyed.
        backCallback = new BackPressCallback(this);
        requireActivity().getOnBackPressedDispatcher()
                .addCallback(getViewLifecycleOwner(), backCallback);
    }

    @Override
    public void onDestroyView() {
        Activity activity = getActivity();
        // Removes the callback by hand only when the activity is finishing, and only if it is
        // still enabled.
        if (activity != null && activity.isFinishing()) {
            if (backCallback != null && backCallback.isEnabled()) {
                backCallback.setEnabled(false);
                backCallback.remove();
            }
        }
        super.onDestroyView();
    }

    /**
     * Returning false lets BackPressCallback hand the press to the activity; subclasses return
     * true to consume it.
     */
    public boolean interceptsBackPress() {
        return false;
    }
}
