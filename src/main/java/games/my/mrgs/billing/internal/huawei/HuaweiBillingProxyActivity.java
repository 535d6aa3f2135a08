/*
 * A caller starts this activity with a parceled purchase status. On first creation it launches the
 * payment screen that status resolves to and waits for its result. Whether the screen fails to
 * open or answers, it passes a code and result info to the billing singleton if that singleton
 * listens for purchase results. It then finishes.
 */
package games.my.mrgs.billing.internal.huawei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.PurchaseResultInfo;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.billing.MRGSBilling;
import games.my.mrgs.billing.internal.PurchaseResultListener;

/**
 * Shows Huawei's payment screen for a purchase intent and hands the screen's answer to the billing
 * facade's back end.
 */
public final class HuaweiBillingProxyActivity extends Activity {
    private static final String EXTRA_STATUS = "games.my.mrgs.billing.huawei.status";
    /**
     * Ties the screen's answer in onActivityResult to the launch made in onCreate.
     */
    private static final int REQUEST_PURCHASE = 4001;

    /** Starts the proxy over the game's activity for the status that holds the payment screen. */
    public static void a(Activity activity, StatusFix status) {
        // Runs on the game's activity, so the proxy opens in the game's task.
        activity.startActivity(new Intent(activity, HuaweiBillingProxyActivity.class).putExtra(EXTRA_STATUS, status));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the screen was already launched once, so it isn't launched again; its
        // answer still arrives in onActivityResult.
        if (savedInstanceState != null) return;
        final StatusFix status = getIntent().getParcelableExtra(EXTRA_STATUS);
        try {
            status.getStatus().startResolutionForResult(this, REQUEST_PURCHASE);
        } catch (Exception e) {
            MRGSLog.d("MRGSBilling couldn't open the Huawei payment screen: " + e);
            final PurchaseResultInfo failed = new PurchaseResultInfo();
            failed.setErrMsg(String.valueOf(e.getMessage()));
            // A screen that can't be opened is reported with code -1 and the exception text.
            // String.valueOf turns a null message into the text "null".
            deliver(-1, failed);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Answers to other request codes are ignored.
        if (requestCode != REQUEST_PURCHASE) return;
        final PurchaseResultInfo result = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);
        // The code comes from the parsed intent and goes out alongside the full parsed info.
        deliver(result.getReturnCode(), result);
    }

    private void deliver(int responseCode, PurchaseResultInfo result) {
        final MRGSBilling billing = MRGSBilling.getInstance();
        // If the billing in use doesn't listen for purchase results, the answer is dropped, but
        // the activity still finishes.
        if (billing instanceof PurchaseResultListener) {
            ((PurchaseResultListener) billing).onPurchaseResult(responseCode, result);
        }
        finish();
    }
}
