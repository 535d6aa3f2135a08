package games.my.mrgs.internal;

import games.my.mrgs.internal.api.MRGSApi;

/**
 * The one MRGSApi, made on first use from the transfer queue's signed client.
 */
public final class MRGSApiHolder {
    private static volatile MRGSApi api;

    private MRGSApiHolder() {
    }

    public static MRGSApi getApi() {
        if (api == null) {
            synchronized (MRGSApiHolder.class) {
                if (api == null) {
                    api = new MRGSApi(TransferQueueManager.getHttpClient());
                }
            }
        }
        return api;
    }
}
