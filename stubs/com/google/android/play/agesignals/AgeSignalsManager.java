// Stand-in for Google Play Age Signals (com.google.android.play:age-signals), a Play Store service not on this host.
package com.google.android.play.agesignals;

import com.google.android.gms.tasks.Task;

public interface AgeSignalsManager {
    Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request);
}
