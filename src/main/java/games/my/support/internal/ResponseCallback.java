package games.my.support.internal;

public interface ResponseCallback {

    void onResponse(final HttpResponse response);

    void onFailure(final Throwable ex);
}
