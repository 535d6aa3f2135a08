/* Stand-in for HMS IAP's StartIapActivityReq (Huawei Mobile Services, not served). */
package com.huawei.hms.iap.entity;

public final class StartIapActivityReq {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
