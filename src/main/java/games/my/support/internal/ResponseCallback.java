/*
 * Callback pair for an HTTP call: either a response with a String body or the exception that
 * stopped the request.
 */
package games.my.support.internal;

public interface ResponseCallback {

    void onResponse(final HttpResponse<String> response);

    void onFailure(final Throwable ex);
}
