/* Stand-in for the ONE store in-app purchase SDK, a billing service that is not rebuilt. */
package com.gaa.sdk.iap;

public final class IapResult {
    public static final int RESULT_OK = 0;
    private final int responseCode;
    private final String message;

    public IapResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public int getResponseCode() { return responseCode; }

    public String getMessage() { return message; }

    public boolean isSuccess() { return responseCode == RESULT_OK; }

    public boolean isFailure() { return !isSuccess(); }
}
