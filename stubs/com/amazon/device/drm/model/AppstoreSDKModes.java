/* Stand-in for the Amazon Appstore DRM (licensing) SDK, a billing service that is not rebuilt. */
package com.amazon.device.drm.model;

public enum AppstoreSDKModes { PRODUCTION, SANDBOX }
