/*
 * Compose disposal handle that removes a global layout listener from a view when the effect is
 * disposed.
 */
package ru.evtatia.sdk.auth.utils;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.compose.runtime.DisposableEffectResult;

public final class GlobalLayoutListenerDisposable implements DisposableEffectResult {
    public final ViewTreeObserver.OnGlobalLayoutListener listener;
    public final View view;

    public GlobalLayoutListenerDisposable(View view, ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
        this.view = view;
        this.listener = onGlobalLayoutListener;
    }

    @Override // androidx.compose.runtime.DisposableEffectResult
    public final void dispose() {
        // The observer is fetched from the view at disposal rather than stored, because the
        // observer seen at registration may no longer be alive.
        this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this.listener);
    }
}
