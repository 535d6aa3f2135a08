/*
 * Composes a top app bar with an empty title and the icon taken from AuthResources.topBarResource;
 * its navigation click runs the callback given at construction.
 */
package ru.evtatia.sdk.auth.qrAuth.success.presentation;

import androidx.compose.ui.res.PainterResources_androidKt;
import appbar.TopAppBarKt;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import ru.evtatia.sdk.auth.AuthResources;

public final class QrAuthSuccessScreenContent implements Function2 {

    /**
     * Handed to the app bar as its navigation action; this class never calls it itself.
     */
    public final Function0 onNavigationClick;

    public QrAuthSuccessScreenContent(Function0 onNavigationClick) {
        this.onNavigationClick = onNavigationClick;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        int changed = ((Number) obj2).intValue();
        // Nothing changed and the composer may skip: leave the group as it is.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-243613022, changed, -1, "ru.evtatia.sdk.auth.qrAuth.success.presentation.QrAuthSuccessScreen.<anonymous> (QrAuthSuccessScreen.kt:42)");
            }
            // The drawable id is read from the static field on each composition, so
            // painterResource loads whatever id it holds at that time.
            int resource = AuthResources.topBarResource;
            TopAppBarKt.TopAppBar("", null, PainterResources_androidKt.painterResource(resource, composer, 0), null, this.onNavigationClick, null, 0L, 0L, false, composer, 6, 490);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }
}
