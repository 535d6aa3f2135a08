/* Stand-in for the Amazon Appstore SDK (In-App Purchasing), a billing service that is not rebuilt. */
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {
    private final String id = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return id;
    }
}
