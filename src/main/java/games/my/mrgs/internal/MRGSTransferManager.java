package games.my.mrgs.internal;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.api.HttpRequest;

/**
 * The SDK's door to the transfer queue: action requests go in here, and the service hears every
 * outcome through its UploadListener.
 */
public final class MRGSTransferManager {
    /** The action whose answers validate a store purchase. */
    public static final String BILLING_ACTION = "BankCheckReceipt";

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
        TransferQueueManager.addToBuffer(TransferQueueManager.getApiService().buildUpload(request.mGet, request.mPost));
    }

    /** Sends a store purchase to the server for validation, at once and signed. */
    public static void sendBillingParams(BillingParams.Builder builder) {
        MRGSMap data = new MRGSMap();
        data.put("GET", new MRGSMap().addObject("action", BILLING_ACTION).addObject("sq", String.valueOf(builder.build().toPost().get("productId"))));
        data.put("POST", builder.build().toPost());
        data.put("SENDING_PARAMS", new MRGSMap().addObject("SEND_NOW", true).addObject("SECURE", true));
        s(data);
    }

    /** Reports a store purchase for validation, as sendBillingParams sends it. */
    public static void trackPurchase(BillingParams.Builder builder) {
        sendBillingParams(builder);
    }

    /**
     * Queues an action request given as a map of "GET", "POST" and "SENDING_PARAMS"; SEND_NOW in the
     * sending params puts it first and wakes the queue.
     */
    public static void s(MRGSMap data) {
        MRGSMap get = (MRGSMap) data.get("GET", new MRGSMap());
        MRGSMap post = (MRGSMap) data.get("POST", new MRGSMap());
        MRGSMap sending = (MRGSMap) data.get("SENDING_PARAMS", new MRGSMap());
        HttpRequest request = TransferQueueManager.getApiService().buildUpload(get, post);
        if (Boolean.TRUE.equals(sending.get("SEND_NOW"))) {
            TransferQueueManager.enqueueAndSignal(request);
        } else {
            TransferQueueManager.addToBuffer(request);
        }
    }
}
