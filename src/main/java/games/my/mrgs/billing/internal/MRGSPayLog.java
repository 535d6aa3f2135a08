/*
 * Collects log lines about payment steps in one shared list and sends them in batches. log formats
 * a line, writes it to the debug log and appends it under the list's lock. sendToServer takes
 * everything gathered so far and builds a payLog request from it.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.billing.MRGSBillingProduct;
import games.my.mrgs.internal.MRGSTransferManager;

import java.util.ArrayList;
import java.util.List;

/** Keeps the payment steps that went wrong and sends them to the game-services server. */
public final class MRGSPayLog {
    private static final MRGSPayLog instance = new MRGSPayLog();
    private final List<String> lines = new ArrayList<>();

    private MRGSPayLog() {
    }

    public static MRGSPayLog instance() {
        return instance;
    }

    public static void log(String method, String message) {
        log(method, message, null);
    }

    public static void log(String method, String message, @Nullable MRGSBillingProduct item) {
        // Example: log("buy", "timeout", item with sku gems) keeps the line buy: timeout [gems].
        final String line = method + ": " + message + (item != null ? " [" + item.getSku() + "]" : "");
        MRGSLog.d("MRGSPayLog " + line);
        synchronized (instance.lines) {
            instance.lines.add(line);
        }
    }

    /** Queues the kept lines, with the reason, as one payLog request, and starts a new log. */
    public void sendToServer(String reason) {
        final List<String> sent;
        synchronized (lines) {
            // An empty log sends nothing.
            if (lines.isEmpty()) return;
            // Copying and clearing under the lock puts each line in exactly one batch; lines
            // logged afterwards wait for the next send.
            sent = new ArrayList<>(lines);
            lines.clear();
        }
        final MRGSMap request = new MRGSMap();
        request.put("GET", new MRGSMap().addObject("action", "payLog"));
        // The kept lines are joined with newlines into a single log field.
        request.put("POST", new MRGSMap().addObject("reason", reason).addObject("log", String.join("\n", sent)));
        MRGSTransferManager.s(request);
    }
}
