/*
 * Maps the night-mode bits of the context's current configuration to a widget theme.
 */
package games.my.mrgs.support.internal.utils

import android.content.Context
import android.content.res.Configuration
import games.my.mrgs.support.MRGSMyGamesSupport

internal object ThemeUtils {
    /** The widget theme that matches the system's night mode. */
    @JvmStatic
    fun getCurrentOsTheme(context: Context): MRGSMyGamesSupport.WidgetTheme =
        if (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES)
            /**
             * Masking uiMode keeps only the night bits, so UI_MODE_NIGHT_NO and
             * UI_MODE_NIGHT_UNDEFINED both fall through to LIGHT.
             */
            MRGSMyGamesSupport.WidgetTheme.DARK
        else
            MRGSMyGamesSupport.WidgetTheme.LIGHT
}
