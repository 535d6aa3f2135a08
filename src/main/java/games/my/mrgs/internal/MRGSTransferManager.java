package games.my.mrgs.internal;

import games.my.mrgs.MRGSMap;

/**
 * The SDK's door to the transfer queue: action requests go in here, and the service hears every
 * outcome through its UploadListener.
 */
public final class MRGSTransferManager {
    private MRGSTransferManager() {
    }

    public interface UploadListener {
        void uploadFinished(String data, MRGSMap params);

        void uploadFailed(MRGSMap request, String error, MRGSMap params);
    }

    public static class MRGSTransferException extends Exception {
        public MRGSTransferException(String message) {
            super(message);
        }
    }

    static void start(UploadListener listener) {
        TransferQueueManager.start(listener);
    }

    /** Queues an action request; its answer reaches the listeners registered for its action. */
    public static void startUpload(BaseRequest request) {
        TransferQueueManager.addToBuffer(TransferQueueManager.getApiService().buildUpload(request));
    }
}
