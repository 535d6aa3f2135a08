/*
 * Shows a full-screen WebView for the URL passed in the url extra and reports to Unity what
 * happened there. Each page start appends a visit to journey, and progress, finish and close
 * events update that visit's timing. After each page finish, a script polls the page for payment
 * form markers to set widgetLoaded. Web links load in place, a result-scheme link closes the
 * screen, and any other scheme goes to an external app and marks a payment attempt. On destroy the
 * state is packed into PaymentResult JSON for the static callback, and getCurrentStateJson builds
 * the same JSON through the static instance while the screen is open.
 */
package com.jalromex.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends Activity {
    private static final String TAG = "WebViewActivity";
    /**
     * Most recently created screen; onDestroy clears it only if it still points at that instance,
     * so a newer screen stays reachable.
     */
    private static WebViewActivity instance;
    /**
     * Static, so one callback set through setCallback serves every later screen.
     */
    private static WebViewCallback unityCallback;
    /**
     * Delays in seconds for widget re-checks after a page finishes. The stored bucket is the first
     * delay whose check found the widget: a widget appearing at 3 s is recorded as 4, and one
     * already present at finish is recorded as 0.
     */
    private static final int[] WIDGET_CHECK_BUCKETS = {1, 2, 4, 8, 16, 32, 64};
    private WebView webView;
    private String closeWebViewMessage;
    private ProgressBar progressBar;
    /**
     * Holds one JSON object per page start, appended in recordVisitStart; PaymentResult receives
     * this same array object.
     */
    private final JSONArray journey = new JSONArray();
    /**
     * Clock origin for startOffsetSeconds; elapsedRealtime keeps the offsets unaffected by
     * wall-clock changes.
     */
    private long openTimeMs;
    /**
     * Visit that still receives timing and progress updates; null until the first page starts.
     */
    private JSONObject currentVisit;
    private long currentVisitLoadStartMs;

    /**
     * Set only after an external app was started for a non-web link.
     */
    private boolean isPaymentAttempted;
    private boolean widgetLoaded;
    private int widgetLoadTimeBucketSeconds;
    /**
     * Main-looper handler, so delayed checks call evaluateJavascript on the UI thread; onDestroy
     * removes its pending tasks.
     */
    private final Handler widgetCheckHandler = new Handler(Looper.getMainLooper());

    private void checkWidgetLoaded(final WebView view) {
        if (widgetLoaded) return;
        // Checks at once, then schedules one re-check per bucket; each scheduled run returns early
        // once the widget has been found. Every page finish schedules a fresh set.
        evaluateWidgetLoadedJS(view, 0);
        for (final int bucket : WIDGET_CHECK_BUCKETS) {
            widgetCheckHandler.postDelayed(() -> evaluateWidgetLoadedJS(view, bucket), bucket * 1000L);
        }
    }

    private void evaluateWidgetLoadedJS(final WebView view, final int bucket) {
        if (widgetLoaded || view == null) return;
        // The script returns true if any element has a data-qa attribute equal to one of four
        // payment form markers; the result arrives as the string true or false.
        view.evaluateJavascript(
            "(function(){"
            + "var m=['payment-form-island','payment-options-list','bound-card-form','payment-form'];"
            + "for(var i=0;i<m.length;i++){"
            + "if(document.querySelector('[data-qa=\"'+m[i]+'\"]'))return true;"
            + "}return false;})()",
            value -> {
                // Several checks can be in flight at once; the widgetLoaded test keeps only the
                // first positive result and its bucket.
                if (value != null && Boolean.parseBoolean(value) && !widgetLoaded) {
                    widgetLoaded = true;
                    widgetLoadTimeBucketSeconds = bucket;
                    Log.d(TAG, "Yookassa widget loaded detected (bucket=" + bucket + "s)");
                }
            });
    }

    public static Activity getActivity() {
        return instance;
    }

    /**
     * Returns the current WebView state as {@link PaymentResult} JSON, or null if no instance is open.
     */
    public static String getCurrentStateJson() {
        WebViewActivity activity = instance;

        if (activity == null) {
            return null;
        }

        return activity.buildCurrentStateJson();
    }

    private String buildCurrentStateJson() {
        // Brings an unfinished visit's loadDurationSeconds up to now before taking the snapshot.
        updateCurrentVisitDuration(SystemClock.elapsedRealtime());

        // Empty string once the WebView is gone.
        String currentUrl = webView != null ? webView.getUrl() : "";
        return new PaymentResult(isPaymentAttempted, currentUrl, journey, widgetLoaded, widgetLoadTimeBucketSeconds).toJson();
    }

    public static void openUrl(Activity activity, String url) {
        if (activity == null) {
            Log.e(TAG, "Can't openUrl: activity is null; url " + url);
            return;
        }
        // onCreate reads the url extra back and closes the screen if it is missing or empty.
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        startActivityChecked(activity, intent);
    }

    @Override
    public void onBackPressed() {
        closeWebViewMessage = "back_button";
        // Сначала пытаемся вернуться по истории WebView
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            // Если возвращаться некуда — закрываем экран
            super.onBackPressed();
        }
    }

    public interface WebViewCallback {
        void onWebViewClosed(String resultJson);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first, so getActivity and getCurrentStateJson see this screen while it loads.
        instance = this;
        Log.d(TAG, "WebViewActivity onCreate - instance = " + instance);

        // Цвет статус-бара
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#FF001223"));

        // Контейнер
        RelativeLayout container = new RelativeLayout(this);
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // WebView
        webView = new WebView(this);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // Отступы от системных панелей (insets)
        webView.setOnApplyWindowInsetsListener((v, insets) -> {
            int left = insets.getSystemWindowInsetLeft();
            int top = insets.getSystemWindowInsetTop();
            int right = insets.getSystemWindowInsetRight();
            int bottom = insets.getSystemWindowInsetBottom();

            v.setPadding(left, top, right, bottom);

            return insets;
        });

        // Progress bar
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressParams);

        // Добавим элементы в контейнер
        container.addView(webView);
        // Added after the WebView, so the spinner draws on top of it.
        container.addView(progressBar);

        // Установим как основную вьюху
        setContentView(container);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // A wide viewport plus overview mode fit the page width to the screen; pinch zoom stays on
        // while the on-screen zoom buttons are hidden.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "Page finished with url: " + url);
                super.onPageFinished(view, url);
                // Closes the visit's timing before hiding the spinner and starting the widget
                // checks for this page.
                markCurrentVisitFinished();
                progressBar.setVisibility(View.GONE);
                checkWidgetLoaded(view);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                // Updates the previous visit's duration and appends a new visit for this URL.
                recordVisitStart(url);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Log.d(TAG, "Trying to handle unknown URL: " + url);
                // Обработка http/https — стандартное поведение
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    Log.d(TAG, "URL default loading: " + url);
                    return false;
                }

                // Finishing here runs onDestroy, which sends the result to Unity.
                if(url.startsWith("exampleapp-yk-result://")) {
                    Log.d(TAG, "Deep link to DRM app detected, closing WebView");
                    finish();
                    return true;
                }

                try {
                    Log.d(TAG, "Unknown deeplink detected, trying to handle it with intent...; Url: " + url);
                    // Any other scheme is offered to other apps; isPaymentAttempted is set only if
                    // the start did not throw.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startContextActivity(view.getContext(), intent);
                    isPaymentAttempted = true;
                    return true;
                } catch (ActivityNotFoundException e) {
                    Log.d(TAG, "No suited application for url found! Url: " + url);
                    Toast.makeText(view.getContext(), "Нет приложения для открытия ссылки", Toast.LENGTH_SHORT).show();
                }

                return true;
            }

            // Logs the call, then starts the activity unless the intent is null.
            private void startContextActivity(Context context, Intent intent) {
                Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
                if (intent == null) {
                    return;
                }
                context.startActivity(intent);
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress from 0 to 100 is stored as a fraction; for example, 70 becomes 0.7.
                updateCurrentVisitProgress(newProgress);
            }
        });

        // Taken before loadUrl, so the first visit's startOffsetSeconds is near zero.
        openTimeMs = SystemClock.elapsedRealtime();
        widgetLoaded = false;
        widgetLoadTimeBucketSeconds = 0;

        String url = getIntent().getStringExtra("url");
        // finish does not stop this method, so a launch that carries link data but no url extra
        // still forwards that link below.
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        } else {
            Log.e(TAG, "No URL provided");
            finish();
        }

        handleDeepLinkIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent triggered");
        // The stored intent is not replaced here, so getIntent keeps returning the launching one.
        handleDeepLinkIntent(intent);
    }

    private void handleDeepLinkIntent(Intent intent) {
        // Only intents with data are forwarded; the url extra from openUrl is not data, so a plain
        // openUrl launch sends nothing.
        Uri uri = intent.getData();
        if (uri != null) {
            String url = uri.toString();
            Log.d(TAG, "DeepLink received: " + url);
        
            // Calls the OnDeepLink method on the Unity object named WebViewBridge, passing the
            // link text.
            UnityPlayer.UnitySendMessage("WebViewBridge", "OnDeepLink", url);
        }
    }

    private void recordVisitStart(String url) {
        long nowMs = SystemClock.elapsedRealtime();
        // Brings the previous visit's duration up to now, if it has not finished, before it stops
        // being current.
        updateCurrentVisitDuration(nowMs);
        try {
            JSONObject visit = new JSONObject();
            visit.put("url", url == null ? "" : url);
            // Example: the screen opened at 10,000 ms and the page starts at 12,500 ms, so the
            // offset is 2.5 seconds.
            visit.put("startOffsetSeconds", (nowMs - openTimeMs) / 1000.0);
            visit.put("loadDurationSeconds", 0.0);
            visit.put("loadFinished", false);
            visit.put("loadProgress", 0.0);
            journey.put(visit);
            currentVisit = visit;
            currentVisitLoadStartMs = nowMs;
        } catch (JSONException e) {
            Log.e(TAG, "recordVisitStart failed", e);
        }
    }

    private void updateCurrentVisitProgress(int progress) {
        // Ignored after the visit finished, so late progress cannot lower the final 1.0.
        if (currentVisit == null || currentVisit.optBoolean("loadFinished", false)) return;
        try {
            currentVisit.put("loadProgress", progress / 100.0);
            updateCurrentVisitDuration(SystemClock.elapsedRealtime());
        } catch (JSONException e) {
            Log.e(TAG, "updateCurrentVisitProgress failed", e);
        }
    }

    private void updateCurrentVisitDuration(long nowMs) {
        // A finished visit keeps its final duration. Example: the load started at 12,500 ms and
        // now is 14,000 ms, so the duration is 1.5 seconds.
        if (currentVisit == null || currentVisit.optBoolean("loadFinished", false)) return;
        try {
            currentVisit.put("loadDurationSeconds", (nowMs - currentVisitLoadStartMs) / 1000.0);
        } catch (JSONException e) {
            Log.e(TAG, "updateCurrentVisitDuration failed", e);
        }
    }

    private void markCurrentVisitFinished() {
        if (currentVisit == null) return;
        try {
            currentVisit.put("loadDurationSeconds", (SystemClock.elapsedRealtime() - currentVisitLoadStartMs) / 1000.0);
            // This flag freezes the visit against later progress and duration updates.
            currentVisit.put("loadFinished", true);
            currentVisit.put("loadProgress", 1.0);
        } catch (JSONException e) {
            Log.e(TAG, "markCurrentVisitFinished failed", e);
        }
    }

    /**
     * Inner class that carries the screen's outcome flags, the last URL and the shared journey
     * array.
     */
    public class PaymentResult {
        public boolean isPaymentAttempted;
        public String webViewUrl;
        // type = array of { url, startOffsetSeconds, loadDurationSeconds, loadFinished, loadProgress }
        public JSONArray journey;
        public boolean widgetLoaded;
        public int widgetLoadTimeBucketSeconds;

        public PaymentResult(boolean isPaymentAttempted, String webViewUrl, JSONArray journey, boolean widgetLoaded, int widgetLoadTimeBucketSeconds) {
            this.isPaymentAttempted = isPaymentAttempted;
            this.webViewUrl = webViewUrl;
            this.journey = journey;
            this.widgetLoaded = widgetLoaded;
            this.widgetLoadTimeBucketSeconds = widgetLoadTimeBucketSeconds;
        }

        /**
         * Replaces a null URL with an empty string and a null journey with an empty array, and
         * returns {} if building fails.
         */
        public String toJson() {
            try {
                JSONObject root = new JSONObject();
                root.put("isPaymentAttempted", isPaymentAttempted);
                root.put("webViewUrl", webViewUrl == null ? "" : webViewUrl);
                root.put("journey", journey == null ? new JSONArray() : journey);
                root.put("widgetLoaded", widgetLoaded);
                root.put("widgetLoadTimeBucketSeconds", widgetLoadTimeBucketSeconds);
                return root.toString();
            } catch (JSONException e) {
                Log.e(TAG, "PaymentResult.toJson failed", e);
                return "{}";
            }
        }
    }

    /**
     * Applies to every screen destroyed after this call.
     */
    public static void setCallback(WebViewCallback callback) {
        unityCallback = callback;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending widget checks are dropped first, so none runs against the destroyed WebView.
        widgetCheckHandler.removeCallbacksAndMessages(null);
        // The URL is read before the WebView is destroyed below, and it becomes webViewUrl in the
        // result.
        closeWebViewMessage = webView.getUrl();
        // An unfinished last visit reports its duration up to closing.
        updateCurrentVisitDuration(SystemClock.elapsedRealtime());
        Log.d(TAG, "Url on destroy: " + closeWebViewMessage);

        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }

        if (unityCallback != null) {
            PaymentResult result = new PaymentResult(isPaymentAttempted,
                    closeWebViewMessage,
                    journey,
                    widgetLoaded,
                    widgetLoadTimeBucketSeconds);
            // The result is reported only when a callback was set; otherwise it is dropped.
            unityCallback.onWebViewClosed(result.toJson());
        }

        Log.d(TAG, "WebViewActivity onDestroy - instance = null");
        // A newer screen may already have replaced instance, in which case it is left in place.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "WebView onPause");
        super.onPause();
        // Forwards the lifecycle, so the WebView pauses and resumes its own processing along with
        // the screen.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "WebView onResume");
        super.onResume();
        webView.onResume();
    }

    // Logs the call, then starts the activity unless the intent is null.
    public static void startActivityChecked(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
