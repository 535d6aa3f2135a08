/*
 * Draws a theme-coloured divider with start, top and bottom padding. paddingItemDivider records
 * which of its three floats changed, fills omitted ones from the theme's dimensions, then draws or
 * skips. Before returning, it registers a restart lambda that calls paddingItemDividerUpdate,
 * which runs paddingItemDivider again with the same default flags in i2.
 */
package ru.evtatia.sdk.auth.ui.compose;

import theme.AppTheme;

import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.material.DividerKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.s0_2;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public abstract class PaddingItemDividerKt {
    /**
     * Restart entry point: the original flags get bit 0 set before passing through s0_2.a, and i2
     * passes unchanged so omitted arguments stay omitted.
     */
    public static final Unit paddingItemDividerUpdate(float f, float f2, float f3, int i, int i2, Composer composer, int i3) {
        paddingItemDivider(f, f2, f3, composer, s0_2.a(i | 1), i2);
        return Unit.a;
    }

    public static final void paddingItemDivider(float f, float f2, float f3, Composer composer, int i, int i2) {
        boolean startChanged;
        boolean topChanged;
        boolean bottomChanged;
        int dirty = i;
        Composer composer2 = composer.z(941283206);
        // Each float has a 3-bit slot in dirty (bits 1-3, 4-6, 7-9). If the caller left a slot at
        // zero, it becomes 4 when the value was supplied and composer2.t reports a change, and 2
        // otherwise.
        if ((i & 6) == 0) {
            if ((i2 & 1) == 0 && composer2.t(f)) {
                startChanged = true;
            } else {
                startChanged = false;
            }
            dirty |= startChanged ? 4 : 2;
        }
        if ((i & 48) == 0) {
            if ((i2 & 2) == 0 && composer2.t(f2)) {
                topChanged = true;
            } else {
                topChanged = false;
            }
            dirty |= topChanged ? 32 : 16;
        }
        if ((i & 384) == 0) {
            if ((i2 & 4) == 0 && composer2.t(f3)) {
                bottomChanged = true;
            } else {
                bottomChanged = false;
            }
            dirty |= bottomChanged ? 256 : 128;
        }
        // 147 masks bit 0 plus the low bit of each slot. Only 2|16|128 = 146, meaning bit 0 clear
        // and all three slots at 2, together with composer2.b() returning true, leads to the else
        // branch.
        if ((dirty & 147) != 146 || !composer2.b()) {
            composer2.O();
            if ((i & 1) == 0 || composer2.l()) {
                // Omitted arguments fall back to the theme's dimensions
                if ((i2 & 1) != 0) {
                    f = AppTheme.INSTANCE.getDimens(composer2, AppTheme.stability).getStartPadding();
                    // -15 is ~14 and clears the first slot; -113 and -897 clear the second and
                    // third slots the same way.
                    dirty &= -15;
                }
                if ((i2 & 2) != 0) {
                    f2 = AppTheme.INSTANCE.getDimens(composer2, AppTheme.stability).getVerticalPadding();
                    dirty &= -113;
                }
                if ((i2 & 4) != 0) {
                    f3 = AppTheme.INSTANCE.getDimens(composer2, AppTheme.stability).getVerticalPadding();
                    dirty &= -897;
                }
            } else {
                composer2.k();
                if ((i2 & 1) != 0) {
                    dirty &= -15;
                }
                if ((i2 & 2) != 0) {
                    dirty &= -113;
                }
                if ((i2 & 4) != 0) {
                    dirty &= -897;
                }
            }
            composer2.G();
            if (ComposerKt.H()) {
                ComposerKt.Q(941283206, dirty, -1, "ru.evtatia.sdk.auth.ui.compose.PaddingItemDivider (PaddingItemDivider.kt:14)");
            }
            // End padding is passed as 0 with mask 4. Colour comes from the theme's line colours,
            // and thickness comes from its dimensions.
            DividerKt.a(PaddingKt.m(Modifier.a, f, f2, 0.0f, f3, 4, null), AppTheme.INSTANCE.getColors(composer2, AppTheme.stability).getLineColors().getDividerColor(), AppTheme.INSTANCE.getDimens(composer2, AppTheme.stability).getDividerThickness(), 0.0f, composer2, 0, 8);
            if (ComposerKt.H()) {
                ComposerKt.P();
            }
        } else {
            composer2.k();
        }
        ScopeUpdateScope scope = composer2.B();
        if (scope != null) {
            // The lambda may capture only effectively final variables, and f, f2, f3 were
            // reassigned above, so the resolved values are copied into new locals.
            float start = f;
            float top = f2;
            float bottom = f3;
            scope.a((Function2<Composer, Integer, Unit>) (composer3, changed) -> paddingItemDividerUpdate(start, top, bottom, i, i2, composer3, changed));
        }
    }
}
