package games.my.mrgs.billing.internal.mygames;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;

import games.my.mrgs.billing.internal.AppReport;
import games.my.mrgs.billing.internal.ProductQuery;
import games.my.mrgs.billing.internal.PurchasesUpdatedListener;
import games.my.mrgs.billing.internal.ResultCallback;
import games.my.mrgs.internal.Host;
import games.my.mrgs.internal.api.HttpClient;

/**
 * The web store client: products come from the game-services server, a purchase opens the payment
 * page, and the page's answer comes back as a broadcast while the client is connected.
 */
final class BillingClientImpl extends BillingClient2 {
    private final MyGamesBillingApi api;
    private final PurchaseUpdatesReceiverRegistry registry;

    BillingClientImpl(@NonNull Context context, @NonNull HttpClient restClient, @NonNull Host host,
                      @NonNull PurchasesUpdatedListener listener) {
        this.api = new MyGamesBillingApi(restClient, host);
        this.registry = new PurchaseUpdatesReceiverRegistry(context.getApplicationContext(), listener);
    }

    @Override
    public void startConnection() {
        registry.register();
    }

    @Override
    public void launchPurchaseFlow(@NonNull Activity activity, @NonNull AppReport appReport) {
        // The payment screen answers here only when it could open no browser at all.
        final ResultReceiver fallback = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                registry.getListener().onPurchasesUpdated(MyGamesAuthResult.builder()
                        .setResponseCode(6).setMessage("Couldn't open the payment page.").build(), null);
            }
        };
        CustomTabActivity.startCustomTab(activity, appReport.getBrowserPackage(), appReport.getData(), fallback);
    }

    @Override
    public void queryProducts(@NonNull ProductQuery params, @NonNull ResultCallback callback) {
        api.queryProductsAsync(params, callback);
    }

    @Override
    public void endConnection() {
        registry.unregister();
    }
}
