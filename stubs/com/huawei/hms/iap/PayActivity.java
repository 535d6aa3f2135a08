/* Stand-in for the payment screen of HMS Core's in-app purchase service (Huawei Mobile Services, not served). */
package com.huawei.hms.iap;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONException;

/** Answers its caller at once: the payment is cancelled unless the store's payment hook grants it. */
public final class PayActivity extends Activity {
    static final String EXTRA_PRODUCT_ID = "productId";
    static final String EXTRA_PAYLOAD = "developerPayload";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String productId = getIntent().getStringExtra(EXTRA_PRODUCT_ID);
        if (productId == null) {
            setResult(RESULT_CANCELED);
        } else {
            try {
                setResult(RESULT_OK, IapClient.pay(productId, getIntent().getStringExtra(EXTRA_PAYLOAD)));
            } catch (JSONException e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
