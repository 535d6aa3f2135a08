/* Stand-in for the Facebook cloud gaming in-app purchase library (Facebook SDK), a billing service that is not rebuilt. */
package com.facebook.gamingservices.cloudgaming;

import com.facebook.GraphResponse;

public final class DaemonRequest {
    private DaemonRequest() {
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
