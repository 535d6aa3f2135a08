package games.my.mrgs.internal;

import games.my.mrgs.MRGSMap;

/** A module that opens its own screen when the player taps one of its notifications. */
public interface NotificationClickListener {
    void onNotificationClicked(MRGSMap notificationData);
}
