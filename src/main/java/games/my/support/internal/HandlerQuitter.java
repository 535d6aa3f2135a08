/*
 * Runnable that stops the worker's handler thread with quitSafely if that thread is still alive.
 */
package games.my.support.internal;

public final class HandlerQuitter implements Runnable {

    public final WebSocketClient worker;

    public HandlerQuitter(WebSocketClient worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        // quitSafely lets messages already due run before the looper stops.
        if (worker.handlerThread.isAlive()) {
            worker.handlerThread.quitSafely();
        }
    }
}
