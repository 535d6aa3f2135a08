/*
 * Wraps another Drawable and forwards drawing, sizing, state, level, bounds, tint, alpha, filter
 * and hotspot calls to it, so a subclass can override only what it changes. The wrapper registers
 * itself as the wrapped drawable's callback, so invalidation and scheduling requests from the
 * inner drawable are passed up to whoever hosts the wrapper. Tint, hotspot and auto-mirror calls
 * go through DrawableCompat so they behave the same across platform versions. Almost every method
 * reads the wrapped drawable directly, so one must be set, through the constructor or
 * setWrappedDrawable, before the wrapper is drawn or measured.
 */
package drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import androidx.core.graphics.drawable.DrawableCompat;

public abstract class DrawableWrapper extends Drawable implements Drawable.Callback {

    /**
     * Held privately and replaced only through setWrappedDrawable, which keeps the callback links
     * in step; if it is null, every forwarding method throws NullPointerException.
     */
    private Drawable wrappedDrawable;

    public DrawableWrapper(Drawable wrapped) {
        setWrappedDrawable(wrapped);
    }

    /**
     * Sets the underlying Drawable for this drawable.
     *
     * @param dr The Drawable to underlie this drawable.
     */
    public void setWrappedDrawable(Drawable dr) {
        // Clears the callback on the drawable being replaced, so its later invalidations no longer
        // redraw this wrapper.
        if (wrappedDrawable != null) {
            wrappedDrawable.setCallback(null);
        }

        wrappedDrawable = dr;

        if (dr != null) {
            // Makes this wrapper the inner drawable's callback, which routes its invalidate and
            // schedule requests through the three callback methods below.
            dr.setCallback(this);
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        wrappedDrawable.draw(canvas);
    }

    @Override
    public int getChangingConfigurations() {
        return wrappedDrawable.getChangingConfigurations();
    }

    @Override
    public Drawable getCurrent() {
        return wrappedDrawable.getCurrent();
    }

    @Override
    public int getIntrinsicHeight() {
        return wrappedDrawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return wrappedDrawable.getIntrinsicWidth();
    }

    @Override
    public int getMinimumHeight() {
        return wrappedDrawable.getMinimumHeight();
    }

    @Override
    public int getMinimumWidth() {
        return wrappedDrawable.getMinimumWidth();
    }

    @Override
    public int getOpacity() {
        return wrappedDrawable.getOpacity();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return wrappedDrawable.getPadding(padding);
    }

    @Override
    public int[] getState() {
        // Reports the wrapped drawable's state rather than the wrapper's own, matching setState,
        // which also only forwards.
        return wrappedDrawable.getState();
    }

    @Override
    public Region getTransparentRegion() {
        return wrappedDrawable.getTransparentRegion();
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable who) {
        // Ignores which drawable asked and invalidates the wrapper itself, so the host view
        // redraws the whole wrapper.
        invalidateSelf();
    }

    @Override
    public boolean isAutoMirrored() {
        return DrawableCompat.isAutoMirrored(wrappedDrawable);
    }

    @Override
    public boolean isStateful() {
        return wrappedDrawable.isStateful();
    }

    @Override
    public void jumpToCurrentState() {
        wrappedDrawable.jumpToCurrentState();
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        // Keeps the inner drawable's bounds identical to the wrapper's, so both draw into the same
        // rectangle.
        wrappedDrawable.setBounds(bounds);
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Returns the inner result, so a level change redraws only when the wrapped drawable
        // reports that its appearance changed.
        return wrappedDrawable.setLevel(level);
    }

    @Override
    public void scheduleDrawable(@NonNull Drawable who,
                                 @NonNull Runnable what,
                                 long when) {
        // Re-posts the inner drawable's animation step through the wrapper's own callback, because
        // the inner callback is this wrapper.
        scheduleSelf(what, when);
    }

    @Override
    public void setAlpha(int alpha) {
        wrappedDrawable.setAlpha(alpha);
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        DrawableCompat.setAutoMirrored(wrappedDrawable, mirrored);
    }

    @Override
    public void setChangingConfigurations(int configs) {
        wrappedDrawable.setChangingConfigurations(configs);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        wrappedDrawable.setColorFilter(cf);
    }

    @Override
    public void setDither(boolean dither) {
        wrappedDrawable.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        wrappedDrawable.setFilterBitmap(filter);
    }

    @Override
    public void setHotspot(float x, float y) {
        DrawableCompat.setHotspot(wrappedDrawable, x, y);
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        DrawableCompat.setHotspotBounds(wrappedDrawable, left, top, right, bottom);
    }

    @Override
    public boolean setState(int[] stateSet) {
        return wrappedDrawable.setState(stateSet);
    }

    @Override
    public void setTint(int tint) {
        DrawableCompat.setTint(wrappedDrawable, tint);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        DrawableCompat.setTintList(wrappedDrawable, tint);
    }

    @Override
    public void setTintMode(@NonNull PorterDuff.Mode tintMode) {
        DrawableCompat.setTintMode(wrappedDrawable, tintMode);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        return super.setVisible(visible, restart) || wrappedDrawable.setVisible(visible, restart);
    }

    @Override
    public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
        unscheduleSelf(what);
    }
}
