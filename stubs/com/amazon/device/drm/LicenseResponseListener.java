/* Stand-in for the Amazon Appstore DRM (licensing) SDK, a billing service that is not rebuilt. */
package com.amazon.device.drm;

import com.amazon.device.drm.model.LicenseResponse;

public interface LicenseResponseListener {
    void onLicenseCommandResponse(LicenseResponse response);
}
