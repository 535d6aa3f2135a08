package games.my.mrgs.billing;

import com.huawei.hmf.tasks.OnFailureListener;

import games.my.mrgs.billing.internal.HuaweiBilling;

/** Logs why Huawei's subscription screen could not be opened. */
public final class StartIapActivityFailureListener implements OnFailureListener {
    @Override
    public void onFailure(Exception e) {
        HuaweiBilling.onSubscriptionActivityFailure(e);
    }
}
