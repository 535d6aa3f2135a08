/*
 * Buffers outgoing HTTP requests in memory and sends them from a single low-priority worker thread
 * that start creates. Producers add requests to sendingBuffer. Each worker pass moves them into
 * readyQueue and executes them one by one, putting failed retryable ones back in the buffer, and
 * reports results to the UploadListener given to start. The worker wakes every 5 seconds, or
 * sooner when enqueueAndSignal signals the shared condition, and stops sending once it has been
 * suspended for at least 15 clock units. suspend persists both queues through PendingRequestStore,
 * and the worker reloads them when it begins; start must run before suspend, sendRequest or any
 * send.
 */
package games.my.mrgs.internal;

import config.AppConfig;

import signing.RequestSigner;
import signing.SigningInterceptor;

import android.util.Log;

import games.my.mrgs.Clock;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.ThreadCrashReporter;
import games.my.mrgs.internal.api.ApiService;
import games.my.mrgs.internal.api.DefaultApiService;
import games.my.mrgs.internal.api.DefaultHeadersInterceptor;
import games.my.mrgs.internal.api.HostProvider;
import games.my.mrgs.internal.api.HttpClient;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.HttpResponse;
import games.my.mrgs.internal.api.LoggingInterceptor;
import games.my.mrgs.internal.api.PendingRequestStore;
import games.my.mrgs.internal.api.RequestBuilder;
import games.my.mrgs.internal.api.ResponseCallback;
import games.my.mrgs.internal.api.TimeoutInterceptor;
import games.my.mrgs.internal.api.Call;
import games.my.mrgs.tracker.TrackerManager;
import games.my.mrgs.utils.MRGSThreadUtil;
import session.SessionTimer;
import validation.Preconditions;
import validation.RequestMapUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Queues HTTP requests and delivers them to the server from a background worker thread.
 */
public abstract class TransferQueueManager {
    private static volatile HttpClient httpClient;
    /**
     * Set by initServices on each start; sessionTimer and trackerManager are used without null
     * checks by suspend and the worker, so start must run first.
     */
    private static ApiService apiService;
    private static SessionTimer sessionTimer;
    private static TrackerManager trackerManager;

    /**
     * store pending requests here
     */
    private static final List sendingBuffer = new ArrayList();
    /**
     * Holds requests taken out of sendingBuffer during a send pass; each stays here until its
     * callback removes it, so a save during sending still captures it.
     */
    private static final LinkedBlockingQueue readyQueue = new LinkedBlockingQueue();
    /**
     * Replaced on every start call and invoked without a null check by all result paths.
     */
    private static MRGSTransferManager.UploadListener uploadListener;

    /**
     * Lock for worker thread
     */
    private static ReentrantLock lock;
    /**
     * Created with lock just before the worker starts; enqueueAndSignal signals it to cut the
     * 5-second wait short, and does nothing while both are null.
     */
    private static Condition condition;
    /**
     * Non-null after the first start, which stops later start calls from creating a second worker.
     */
    private static Thread workerThread;

    /**
     * store pending requests here on suspend
     */
    private static final PendingRequestStore pendingStore = new PendingRequestStore();

    /**
     * Read by the worker on each pass, so volatile makes a suspend from another thread visible on
     * its next pass.
     */
    private static volatile boolean suspended;
    /**
     * Clock.now() value taken at suspend; zero while not suspended.
     */
    private static long suspendedAt;

    /**
     * Marks the suspension, pauses session timing, notifies the tracker, then persists both queues
     * so queued requests are kept in the store.
     */
    static void suspend()
    {
        suspended = true;
        suspendedAt = Clock.now();
        sessionTimer.pause();
        trackerManager.onSuspend();
        savePendingBuffers();
    }

    /**
     * Clears the flag only; the saved copy is not reloaded here because the in-memory buffers
     * still hold the requests.
     */
    static void resume()
    {
        suspended = false;
        suspendedAt = 0;
    }

    /**
     * Puts the request at the head so it is sent before those already waiting; the insert runs
     * asynchronously, so it may not be in the buffer when this returns. A null request is ignored.
     */
    public static void addToBufferFirst(final HttpRequest request)
    {
        if( request != null )
        {
            MRGSThreadUtil.invokeInBackground(new Runnable() {
                @Override
                public void run() {
                    synchronized (sendingBuffer) {
                        sendingBuffer.add(0, request);
                        MRGSLog.d("addToSendingBufferReadyObject: " + sendingBuffer.size());
                    }
                }
            });
        }
    }

    /**
     * Appends at the tail, asynchronously like addToBufferFirst; the worker is not signalled, so
     * the request waits for the next timed pass.
     */
    public static void addToBuffer(final HttpRequest request) {
        if( request != null )
        {
            MRGSThreadUtil.invokeInBackground(new Runnable() {
                @Override
                public void run() {
                    synchronized (sendingBuffer) {
                        sendingBuffer.add(request);
                        MRGSLog.d("addToSendingBufferReadyObject: " + sendingBuffer.size());
                    }
                }
            });
        }
    }

    public static HttpClient getHttpClient() {
        if( httpClient == null )
        {
            synchronized (TransferQueueManager.class)
            {
                if( httpClient == null )
                {
                    AppConfig appConfig = AppConfig.getInstance();
                    String appId = appConfig.getAppId();
                    String appSecret = appConfig.getAppSecret();
                    MRGServiceImpl mrgService = (MRGServiceImpl)MRGService.getInstance();
                    Host host = mrgService.getHost();
                    RequestSigner signer = new RequestSigner(appId, appSecret, host);

                    // Connect and read timeouts are both 30 seconds, and the interceptors are
                    // added in this order.
                    HttpClient.HttpClientBuilder builder = new HttpClient.HttpClientBuilder();
                    httpClient = builder
                            .connectTimeout(30L, TimeUnit.SECONDS)
                            .readTimeout(30L, TimeUnit.SECONDS)
                            .addInterceptor(new TimeoutInterceptor())
                            .addInterceptor(new DefaultHeadersInterceptor())
                            .addInterceptor(new SigningInterceptor(signer))
                            .addInterceptor(new LoggingInterceptor())
                            .build();
                }
            }
        }
        return httpClient;
    }


    /**
     * A null or empty body counts as a failure and passes a null request map; any other body is
     * reported as finished.
     */
    private static void handleUploadResponse(String data, MRGSMap params)
    {
        if( data != null && data.length() != 0 )
        {
            uploadListener.uploadFinished(data, params);
        }
        else
        {
            uploadListener.uploadFailed(null, "Load Data is null", params);
        }
    }

    private static void initServices()
    {
        String appId = AppConfig.getInstance().getAppId();

        MRGServiceImpl mrgService = (MRGServiceImpl)MRGService.getInstance();
        Host host = mrgService.getHost();
        // Reuses the client once built, so repeated start calls keep one client, while apiService
        // and the singletons are reassigned each time.
        httpClient = getHttpClient();
        apiService = new DefaultApiService(appId, host);
        sessionTimer = SessionTimer.getInstance();
        trackerManager = TrackerManager.getInstance();
    }

    /**
     * Loaded requests go to the front, ahead of anything queued before the worker started.
     */
    static void restorePending()
    {
        synchronized (sendingBuffer)
        {
            sendingBuffer.addAll(0, pendingStore.load());
        }
    }


    /**
     * Sends one request asynchronously, outside the buffers and with no retry. The caller's
     * callback runs first, then the upload listener gets the result; it relies on httpClient and
     * uploadListener having been set by start.
     */
    public static void sendRequest(final HttpRequest request, final ResponseCallback callback)
    {
        Preconditions.checkNotNull(request, "HttpRequest cannot be null.");
        Preconditions.checkNotNull(callback, "Callback cannot be null.");

        ResponseCallback wrapCallback = new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e)
            {
                callback.onFailure(call, e);
                MRGSMap mapRequest = RequestMapUtils.toMap(request);
                uploadListener.uploadFailed(mapRequest, e.getMessage(),(MRGSMap) mapRequest.get("params"));
            }

            @Override
            public void onResponse(Call call, HttpResponse response)
            {
                callback.onResponse(call, response);

                // A success body goes through handleUploadResponse, so an empty body still reaches
                // uploadFailed after the caller saw onResponse.
                if( response.isSuccessful() ) {
                    MRGSMap mapRequest = RequestMapUtils.toMap(request);
                    handleUploadResponse(response.body(), (MRGSMap) mapRequest.get("params"));
                } else {
                    MRGSMap mapRequest = RequestMapUtils.toMap(request);
                    uploadListener.uploadFailed(mapRequest, response.message(),(MRGSMap) mapRequest.get("params"));
                }
            }
        };
        httpClient.newCall(request).enqueue(wrapCallback);
    }


    /**
     * Runs synchronously on the calling thread after RequestBuilder adds the app id; exactly one
     * callback method fires per call.
     */
    private static void executeRequest(final HttpRequest request, final SendCallback callback)
    {
        String appId = AppConfig.getInstance().getAppId();
        HttpResponse response;
        try
        {
            HttpRequest requestSigned = RequestBuilder.build(appId, request);
            response = httpClient.newCall(requestSigned).execute();
        } catch (final IOException e)
        {
            // Transport errors report code -1, which sendBufferedRequests treats as retryable
            // because it is neither 400 nor 404.
            callback.onFailure(request, -1,
                    new MRGSTransferManager.MRGSTransferException("IOException " +
                            "url = " + request.url() + " message = " + e.getMessage()));
            return;
        }

        int responseCode = response.code();
        String data = response.body();
        // Only 200 counts as success; for example a 204 goes to onFailure with code 204.
        if (responseCode == HttpURLConnection.HTTP_OK)
        {
            callback.onSuccess(request, data);
        } else
        {

            MRGSLog.vp("request url = " + request.url());
            MRGSLog.vp("responseCode = " + responseCode);
            MRGSLog.vp("response = " + data);

            callback.onFailure(request, responseCode,
                    new MRGSTransferManager.MRGSTransferException(
                            "ResponseCode = " + responseCode +
                                    " url = " + request.url() +
                                    " response = " + response.message()));
        }
    }

    /**
     * Synchronized on the class so concurrent calls cannot both create a worker; the listener and
     * services are refreshed even when the worker already runs.
     */
    static synchronized void start(MRGSTransferManager.UploadListener listener)
    {
        uploadListener = listener;
        initServices();

        if (workerThread == null)
        {
            Runnable runnable = new Runnable() {
                @Override
                public void run()
                {
                    // Host setup and the reload of saved requests happen once on the worker,
                    // before its first pass.
                    HostProvider.getInstance().initialize();
                    restorePending();
                    while (true) {
                        lock.lock();
                        try {
                            // Each pass updates the session timer and tracker, sends if allowed,
                            // then waits up to 5 seconds or until signalled.
                            sessionTimer.update();
                            trackerManager.onTick();
                            sendWhenReady();
                            condition.await(5, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            // On interrupt it runs one send pass directly, skipping the suspension
                            // check in sendWhenReady, and keeps looping.
                            sendBufferedRequests();
                        } finally {
                            lock.unlock();
                        }
                    }
                }
            };
            workerThread = new Thread(runnable, "MRGSTransferManagerThreadV2");
            // The lock and condition are assigned before start, so the new thread sees them when
            // it first locks.
            lock = new ReentrantLock();
            condition = lock.newCondition();
            workerThread.setPriority(Thread.MIN_PRIORITY);
            workerThread.start();

            if (MRGService.getInstance().isCrashReportEnabled())
            {
                ThreadCrashReporter.registerThread(workerThread);
            }
        }
    }

    /**
     * Skipped until the service is initialized. The snapshot runs in the background and puts
     * readyQueue before sendingBuffer so in-flight requests stay ahead; any error is logged, not
     * thrown.
     */
    private static void savePendingBuffers()
    {
        if( !MRGService.getInstance().isInitialized() )
        {
            return;
        }

        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {

                try
                {
                    // Holding the buffer monitor keeps the worker from moving requests between the
                    // two queues while the snapshot is taken.
                    synchronized (sendingBuffer) {
                        final int size = sendingBuffer.size() + readyQueue.size();
                        final ArrayList list = new ArrayList(size);
                        list.addAll(readyQueue);
                        list.addAll(sendingBuffer);
                        pendingStore.save(list);
                    }
                }
                catch (Throwable e) {
                    Log.e("MRGService", e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Receives the outcome of executeRequest; every path there calls exactly one of the two
     * methods, once.
     */
    interface SendCallback {
        void onSuccess(HttpRequest request, String response);
        void onFailure(HttpRequest request, int responseCode, Exception error);
    }

    /**
     * One send pass: refreshes config, then, only if the buffer is non-empty and reachability is
     * above zero, drains the buffer and sends each request in turn.
     */
    private static void sendBufferedRequests()
    {
        ((Launcher) AppConfig.getInstance()).refresh();

        boolean hasRequests;
        synchronized (sendingBuffer) {
            hasRequests = !sendingBuffer.isEmpty();
        }

        if( hasRequests )
        {
            /* Check connectivity */
            int reachability = MRGSDevice.getInstance().getReachability();
            if( reachability > 0)
            {
                final HttpRequest[] request = new HttpRequest[1];
                SendCallback callback = new SendCallback() {
                    @Override
                    public void onSuccess(HttpRequest request, String response) {
                        // Removing the request here lets the peek loop below advance; without it
                        // the same request would be sent again and again.
                        readyQueue.remove(request);
                        MRGSMap mapRequest = RequestMapUtils.toMap(request);
                        handleUploadResponse(response, (MRGSMap) mapRequest.get("params"));
                    }

                    @Override
                    public void onFailure(HttpRequest request, int responseCode, Exception error) {
                        MRGSLog.vp("exception = " + error.getLocalizedMessage());
                        readyQueue.remove(request);

                        // A retryable request goes back to the end of the buffer unless the server
                        // answered 400 or 404; it is retried on a later pass, since this pass only
                        // drains readyQueue.
                        if( request.isRetryable() )
                        {
                            if( responseCode != 400 && responseCode != 404 )
                            {
                                /* add request to sending buffer */
                                synchronized (sendingBuffer) {
                                    sendingBuffer.add(request);
                                }
                            }
                        }
                        MRGSMap mapRequest = RequestMapUtils.toMap(request);
                        uploadListener.uploadFailed(mapRequest, error.getMessage(),(MRGSMap) mapRequest.get("params"));
                    }
                };

                synchronized (sendingBuffer) {
                    // Nulls are dropped before the move, so the loop below never hands
                    // executeRequest a null.
                    sendingBuffer.removeAll( Collections.singleton( null ) );
                    readyQueue.addAll(sendingBuffer);
                    sendingBuffer.clear();
                }

                // peek rather than poll leaves the request in readyQueue while it is sent. For a
                // buffer [A, B]: A is sent and removed by its callback, then B, then peek returns
                // null and the loop ends.
                while (( request[0] = (HttpRequest) readyQueue.peek()) != null ) {
                    executeRequest(request[0], callback);
                }
            } else
            {
                MRGSLog.function();
                MRGSLog.vp("can`t send, no internet connection");
            }
        }

        // While suspended, each pass re-saves the queues so the stored copy reflects requests sent
        // or requeued since suspend.
        if( suspended )
            savePendingBuffers();
    }

    /**
     * Unlike addToBufferFirst, the insert happens at once; the worker is then woken from a
     * background thread. Before start, lock is null, so only the buffer changes and the request
     * waits for the worker.
     */
    public static void enqueueAndSignal(HttpRequest request)
    {
        synchronized (sendingBuffer)
        {
            sendingBuffer.add(0, request );
            MRGSLog.d( "addToSendingBufferReadyObject: " + sendingBuffer.size() );
        }

        MRGSThreadUtil.invokeInBackground(new Runnable() {

            @Override
            public void run()
            {
                if (lock != null && condition != null)
                {
                    lock.lock();
                    condition.signal();
                    lock.unlock();
                }
            }
        });
    }

    public static ApiService getApiService() {
        return apiService;
    }

    private static void sendWhenReady()
    {
        // The condition reduces to suspended with Clock.now() - suspendedAt at least 15: for
        // suspendedAt 100, a pass at 110 still sends and one at 120 skips. When not suspended, it
        // always sends.
        if (suspended && (!suspended || Clock.now() - suspendedAt >= 15))
        {
            /* suspended for 15 seconds or more: skip sending */
        }
        else
        {
            sendBufferedRequests();
        }
    }
}
