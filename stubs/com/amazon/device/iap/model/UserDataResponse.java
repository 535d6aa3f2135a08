/* Stand-in for the Amazon Appstore SDK (In-App Purchasing), a billing service that is not rebuilt. */
package com.amazon.device.iap.model;

public final class UserDataResponse {
    private final UserData userData;

    public UserDataResponse(UserData userData) {
        this.userData = userData;
    }

    public UserData getUserData() { return userData; }
}
