/* Stand-in for the Amazon Appstore DRM (licensing) SDK, a billing service that is not rebuilt. */
package com.amazon.device.drm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.drm.model.AppstoreSDKModes;
import com.amazon.device.drm.model.LicenseResponse;

/** Runs outside the Appstore, so every license check is refused and the mode is production. */
public final class LicensingService {
    private LicensingService() {
    }

    public static void verifyLicense(Context context, LicenseResponseListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onLicenseCommandResponse(new LicenseResponse(LicenseResponse.RequestStatus.NOT_LICENSED)));
    }

    public static String getAppstoreSDKMode() {
        return AppstoreSDKModes.PRODUCTION.name();
    }
}
