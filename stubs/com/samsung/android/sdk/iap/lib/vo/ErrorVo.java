/* Stand-in for the Samsung In-App Purchase SDK, a billing service that is not rebuilt. */
package com.samsung.android.sdk.iap.lib.vo;

public final class ErrorVo {
    private final int errorCode;
    private final String errorString;
    private final String extraString;

    public ErrorVo(int errorCode, String errorString, String extraString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
        this.extraString = extraString;
    }

    public int getErrorCode() { return errorCode; }

    public String getErrorString() { return errorString; }

    public String getExtraString() { return extraString; }

    public String dump() {
        return "ErrorCode: " + errorCode + "\nErrorString: " + errorString + "\nExtraString: " + extraString;
    }
}
