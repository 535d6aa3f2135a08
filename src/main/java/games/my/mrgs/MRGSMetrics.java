/*
 * Each addMetric call logs its four numbers and queues one request. Its GET part names the action
 * and its POST part carries metricId, value, level and objectId. A runtime failure to queue is
 * logged and that metric is dropped.
 */
package games.my.mrgs;

import games.my.mrgs.internal.MRGSTransferManager;

/** Counts SDK events; each metric is queued for the game-services server under action "metrics". */
public final class MRGSMetrics {
    private MRGSMetrics() {
    }

    public static void addMetric(int id, int value, int level, int objectId) {
        MRGSLog.d("MRGSMetrics#addMetric id: " + id + ", value: " + value + ", level: " + level + ", objectId: " + objectId);
        MRGSMap get = new MRGSMap().addObject("action", "metrics");
        MRGSMap post = new MRGSMap().addObject("metricId", id).addObject("value", value)
                .addObject("level", level).addObject("objectId", objectId);
        try {
            MRGSTransferManager.s(new MRGSMap().addObject("GET", get).addObject("POST", post));
        } catch (RuntimeException e) {
            MRGSLog.error("MRGSMetrics couldn't queue metric " + id, e);
        }
    }
}
