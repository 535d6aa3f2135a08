package games.my.mrgs.support;

import androidx.annotation.NonNull;

/** Told which widget page a clicked support notification asks to show. */
public interface MRGSMyGamesSupportNotificationListener {
    void onReceiveShowIntentForPage(@NonNull MRGSMyGamesSupportWidgetPage page);
}
