/*
 * Runs a My.Games login in a Custom Tab and picks up the redirect back into this activity. A fresh
 * start reads the EXTRA_PARAMS bundle, builds a MyGamesLoginController from it and opens the
 * controller's URL with REQUEST_CODE. Each ACTION_VIEW intent, whether it started or re-entered
 * the activity, has its URL handed to the controller. A cancelled tab schedules a delayed dismiss
 * that a later incoming intent cancels, and the controller's state is saved to the bundle so a
 * recreated activity rebuilds it without reopening the tab.
 */
package games.my.mrgs.authentication.mygames.internal.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.authentication.internal.CustomTab;
import games.my.mrgs.authentication.internal.WebViewController;
import games.my.mrgs.authentication.internal.WebViewInterface;

public final class CustomTabMainActivity extends Activity implements WebViewInterface {

    private static final int REQUEST_CODE = 1894;
    /**
     * Delay in milliseconds before acting on a cancelled tab result, which leaves room for a
     * redirect intent to arrive first and cancel the dismiss.
     */
    private static final long POSTPONE_TIME_DEFAULT = 100;

    public static final String EXTRA_PARAMS = CustomTabMainActivity.class.getSimpleName() + ".extra_params";

    private final Handler handler = new Handler(Looper.getMainLooper());

    private WebViewController webViewController;
    private Runnable postponedDismiss;

    private WebViewController createController(Bundle params) {
        return new MyGamesLoginController(this, params);
    }

    private void tryHandleLogin(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String url = intent.getDataString();
            MRGSLog.vp("MRGSMyGames CustomTabMainActivity tryHandleLogin " + url);
            webViewController.shouldOverrideUrlLoading(url);
        }
    }

    @Override
    public void dismiss() {
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancel for this activity's own tab request counts; RESULT_OK and any other result
        // code change nothing here.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CANCELED && !isFinishing()) {
            postponedDismiss = () -> {
                MRGSLog.vp("MRGSMyGames CustomTabMainActivity onActivityResult with resultCode: " + resultCode);
                webViewController.dismiss();
                dismiss();
            };
            handler.postDelayed(postponedDismiss, POSTPONE_TIME_DEFAULT);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        webViewController.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MRGSLog.vp("MRGSMyGames CustomTabMainActivity onCreate " + savedInstanceState);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            webViewController = createController(savedInstanceState);
        } else  {
            Bundle extras = getIntent().getBundleExtra(EXTRA_PARAMS);
            // Without parameters there is no URL to open, so the activity closes at once.
            if (extras == null || extras.isEmpty()) {
                MRGSLog.vp("MRGSMyGames CustomTabMainActivity extras can't be null or empty");
                finish();
                return;
            }
            webViewController = createController(extras);
            new CustomTab(webViewController.getUrl()).openCustomTabForResult(this, REQUEST_CODE);
        }
        tryHandleLogin(getIntent());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        MRGSLog.vp("MRGSMyGames CustomTabMainActivity onNewIntent " + intent);
        // Removing the pending dismiss first means a redirect that arrives within the 100 ms
        // window is handled instead of being torn down along with the controller.
        if (postponedDismiss != null) {
            handler.removeCallbacks(postponedDismiss);
            postponedDismiss = null;
        }
        super.onNewIntent(intent);
        tryHandleLogin(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        webViewController.saveStateToBundle(outState);
    }
}
