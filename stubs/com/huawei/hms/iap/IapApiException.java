/* Stand-in for HMS IAP's IapApiException (Huawei Mobile Services, not served). */
package com.huawei.hms.iap;

import com.huawei.hms.support.api.client.Status;

public final class IapApiException extends Exception {
    private final Status status;

    public IapApiException(Status status) {
        super(status.getStatusCode() + ": " + status.getStatusMessage());
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }
}
