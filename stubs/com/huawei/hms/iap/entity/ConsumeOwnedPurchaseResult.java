/* Stand-in for HMS IAP's ConsumeOwnedPurchaseResult (Huawei Mobile Services, not served). */
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

/**
 * Unlike the HMS class, it carries no consumed purchase data or signature.
 */
public final class ConsumeOwnedPurchaseResult {
    private final Status status;
    private final int returnCode;
    private final String errMsg;

    public ConsumeOwnedPurchaseResult(Status status, int returnCode, String errMsg) {
        this.status = status;
        this.returnCode = returnCode;
        this.errMsg = errMsg;
    }

    public Status getStatus() {
        return status;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
