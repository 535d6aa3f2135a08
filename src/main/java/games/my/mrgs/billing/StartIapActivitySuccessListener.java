/*
 * Carries the game's activity from the moment Huawei's subscription screen is requested until that
 * request succeeds, then passes both the activity and the result to
 * HuaweiBilling.onSubscriptionActivity.
 */
package games.my.mrgs.billing;

import android.app.Activity;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.entity.StartIapActivityResult;

import games.my.mrgs.billing.internal.HuaweiBilling;

/** Opens Huawei's subscription screen over the activity the game gave. */
public final class StartIapActivitySuccessListener implements OnSuccessListener<StartIapActivityResult> {
    private final Activity activity;

    public StartIapActivitySuccessListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(StartIapActivityResult result) {
        HuaweiBilling.onSubscriptionActivity(activity, result);
    }
}
