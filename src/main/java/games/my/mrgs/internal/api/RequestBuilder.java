package games.my.mrgs.internal.api;

import games.my.mrgs.Clock;

import signing.RequestSigner;

/** Stamps a queued request with the project id and the time it is sent, just before sending. */
public final class RequestBuilder {
    private RequestBuilder() {
    }

    public static HttpRequest build(String appId, HttpRequest request) {
        return request.newBuilder()
                .header(RequestSigner.HEADER_APP_ID, appId)
                .header(RequestSigner.HEADER_TIME, String.valueOf(Clock.now()))
                .build();
    }
}
